/*
 * Static helpers shared by the transcoding workers. They find an encoder by MIME type, open a file
 * in a MediaExtractor and pick its first audio or video track, create started codecs (optionally
 * bound to a Surface) and an MP4 muxer, read duration and rotation metadata, and fill 4x4 float
 * matrices. The codec factories configure and start the codec before returning, so callers only
 * exchange buffers and later stop and release it. The metadata readers turn missing or unreadable
 * values into zero instead of failing.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.transcode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.view.Surface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 코덱, 추출기, Muxer 생성과 메타데이터 조회를 위한 유틸 메서드
 */
class MediaUtils {
    private static final String logTag = "MediaUtils";

    //코덱 버퍼 대기 시간 (마이크로초)
    static final long TIMEOUT_USEC = 5000L;

    /**
     * Returns the first encoder in MediaCodecList order that lists the MIME type, compared
     * case-insensitively, or null when none does.
     */
    static MediaCodecInfo findEncoder(String mimeType) {
        int numCodecs = MediaCodecList.getCodecCount();

        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            //인코더인지 먼저 확인
            if (codecInfo.isEncoder()) {
                String[] types = codecInfo.getSupportedTypes();
                for (String type : types) {
                    if (type.equalsIgnoreCase(mimeType)) {
                        return codecInfo;
                    }
                }
            }
        }

        return null;
    }

    /**
     * The file is handed over as a descriptor covering offset 0 to its full length. The stream is
     * closed once setDataSource returns or throws, and a missing file throws IOException from the
     * FileInputStream constructor.
     */
    static MediaExtractor createExtractor(String inputPath) throws IOException {
        MediaExtractor extractor = new MediaExtractor();

        File inputFile = new File(inputPath);
        FileInputStream inputStream = new FileInputStream(inputFile);
        try {
            extractor.setDataSource(inputStream.getFD(), 0, inputFile.length());
        } finally {
            inputStream.close();
        }

        return extractor;
    }

    static int selectVideoTrack(MediaExtractor extractor) {
        //비디오 포맷을 가진 첫번째 트랙을 선택하고 번호를 반환
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);

            if (isVideoFormat(format)) {
                extractor.selectTrack(i);
                return i;
            }
        }

        return -1;
    }

    /**
     * Follows the same rule for audio: the first audio/ track is selected on the extractor and its
     * index returned, or -1 if there is none.
     */
    static int selectAudioTrack(MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);

            if (isAudioFormat(format)) {
                extractor.selectTrack(i);
                return i;
            }
        }

        return -1;
    }

    private static boolean isVideoFormat(MediaFormat format) {
        return getMime(format).startsWith("video/");
    }

    private static boolean isAudioFormat(MediaFormat format) {
        return getMime(format).startsWith("audio/");
    }

    private static String getMime(MediaFormat format) {
        return format.getString(MediaFormat.KEY_MIME);
    }

    static MediaCodec createEncoderWithSurface(MediaCodecInfo codecInfo, MediaFormat targetFormat,
                                               AtomicReference<Surface> inputSurfaceReference) throws IOException {
        MediaCodec encoder = MediaCodec.createByCodecName(codecInfo.getName());
        encoder.configure(targetFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        // createInputSurface must come after configure and before start. The surface is handed
        // back through the reference because the method already returns the codec.
        inputSurfaceReference.set(encoder.createInputSurface());
        encoder.start();

        return encoder;
    }

    static MediaCodec createDecoderWithSurface(MediaFormat sourceFormat, Surface surface) throws IOException {
        MediaCodec decoder = MediaCodec.createDecoderByType(getMime(sourceFormat));
        // Configuring with a surface lets decoded frames be rendered to it when output buffers are
        // released with render set.
        decoder.configure(sourceFormat, surface, null, 0);
        decoder.start();

        return decoder;
    }

    static MediaCodec createEncoder(MediaCodecInfo codecInfo, MediaFormat targetFormat) throws IOException {
        MediaCodec encoder = MediaCodec.createByCodecName(codecInfo.getName());
        encoder.configure(targetFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();

        return encoder;
    }

    static MediaCodec createDecoder(MediaFormat sourceFormat) throws IOException {
        MediaCodec decoder = MediaCodec.createDecoderByType(getMime(sourceFormat));
        decoder.configure(sourceFormat, null, null, 0);
        decoder.start();

        return decoder;
    }

    static MediaMuxer createMuxer(String path) throws IOException {
        // Output is always MPEG-4.
        return new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    static long getDurationUs(String sourceFile) {
        try {
            MediaMetadataRetriever metadata = new MediaMetadataRetriever();
            String strDuration;
            try {
                metadata.setDataSource(sourceFile);
                strDuration = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } finally {
                metadata.release();
            }

            // The metadata duration is in milliseconds, so "5000" becomes 5,000,000 us. A missing
            // value or any other failure returns 0.
            return (Long.parseLong(strDuration)) * 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    //영상의 방향 정보를 알려주는 메서드
    static int getRotation(String sourceFile) {
        try {
            try {
                MediaMetadataRetriever mediaMedata = new MediaMetadataRetriever();
                try {
                    mediaMedata.setDataSource(sourceFile);
                    // A missing rotation makes parseInt throw NumberFormatException, which returns
                    // 0.
                    return Integer.parseInt(mediaMedata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                } catch (NumberFormatException | NullPointerException nfe) {
                    return 0;
                } finally {
                    mediaMedata.release();
                }
            } catch (IllegalArgumentException ex) {
            }

            return 0;
        } catch (Throwable t) {
            // Any other throwable is rethrown unchanged, checked ones included.
            throw sneakyThrow(t);
        }
    }

    //검사 예외를 감싸지 않고 그대로 다시 던진다.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Writes a 4x4 identity matrix with ones at 0, 5, 10 and 15 and zeros elsewhere; the array
     * needs at least 16 entries.
     */
    private static void setIdentity(float[] matrix) {
        matrix[0] = 1;
        matrix[1] = 0;
        matrix[2] = 0;
        matrix[3] = 0;
        matrix[4] = 0;
        matrix[5] = 1;
        matrix[6] = 0;
        matrix[7] = 0;
        matrix[8] = 0;
        matrix[9] = 0;
        matrix[10] = 1;
        matrix[11] = 0;
        matrix[12] = 0;
        matrix[13] = 0;
        matrix[14] = 0;
        matrix[15] = 1;
    }

    /**
     * Overwrites all 16 entries of matrix with a rotation about the z axis: cos and sin at 0 and
     * 1, -sin and cos at 4 and 5, and identity elsewhere. For radians = pi/2 the first six entries
     * become about 0, 1, 0, 0, -1, 0.
     */
    static void setRotationMatrix(float radians, float[] matrix) {
        float[] rotMat = new float[16];
        setIdentity(rotMat);
        float sin = (float) Math.sin(radians);
        float cos = (float) Math.cos(radians);
        matrix[0] = cos;
        matrix[1] = sin;
        matrix[2] = 0;
        matrix[3] = 0;
        matrix[4] = -sin;
        matrix[5] = cos;
        matrix[6] = 0;
        matrix[7] = 0;
        matrix[8] = 0;
        matrix[9] = 0;
        matrix[10] = 1;
        matrix[11] = 0;
        matrix[12] = 0;
        matrix[13] = 0;
        matrix[14] = 0;
        matrix[15] = 1;
    }
}
