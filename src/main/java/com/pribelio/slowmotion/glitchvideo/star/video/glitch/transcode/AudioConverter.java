/*
 * Decodes the first audio track of a source file and re-encodes it as AAC into a muxer shared with
 * the video side, running on the CodecWorker thread. prepare() builds the extractor, decoder and
 * encoder once. Each step() then moves data through four stages: an extractor sample into the
 * decoder, one decoder output held by index, its bytes copied into the encoder, and encoder output
 * written to the muxer. Once the encoder reports its output format, the track is added, and every
 * stage pauses until the muxer has started. The worker marks itself DONE when the encoder emits
 * end of stream.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.transcode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 동영상의 오디오 트랙을 디코딩한 뒤 AAC로 다시 인코딩하여 Muxer에 기록한다.
 */
class AudioConverter extends CodecWorker {
    private static final String logTag = "AudioConverter";

    private MediaExtractor extractor = null;
    private MediaCodec decoder = null;
    private MediaCodec encoder = null;
    private MediaFormat trackFormat = null;
    /**
     * decodeInfo is filled by the decoder drain and read later by the encoder feed, so it must
     * keep describing the held buffer until that buffer is released.
     */
    private MediaCodec.BufferInfo decodeInfo;
    private MediaCodec.BufferInfo encodeInfo;

    private String sourcePath;
    /**
     * When true, the encoder uses 44100 Hz even if the track declares its own sample rate.
     */
    private final boolean forceDefaultRate;

    //API 21 이하에서 사용되는 코덱 버퍼
    private ByteBuffer[] decoderInputBuffers = null;
    private ByteBuffer[] decoderOutputBuffers = null;
    private ByteBuffer[] encoderInputBuffers = null;
    private ByteBuffer[] encoderOutputBuffers = null;
    /**
     * Encoder output format. It stays null until INFO_OUTPUT_FORMAT_CHANGED, and once set it makes
     * every stage wait for the muxer to start.
     */
    private MediaFormat outputFormat = null;

    private boolean extractorDone = false;
    private boolean decoderDone = false;
    private boolean encoderDone = false;
    /**
     * Index of a decoder output buffer waiting to be copied into the encoder, or -1 when none is
     * held; at most one is held at a time.
     */
    private int pendingDecoderIndex = -1;
    /**
     * Timestamp of the last written encoder sample, used to keep written times from going
     * backwards; zero means no sample has been recorded yet.
     */
    private long lastPresentationTime = 0;
    /**
     * Track index returned by the muxer, -1 until the track is added.
     */
    private int muxerTrack = -1;

    AudioConverter(MuxerWrapper muxer, String sourcePath, boolean forceDefaultRate) {
        super(muxer);
        this.sourcePath = sourcePath;
        this.forceDefaultRate = forceDefaultRate;
    }

    @Override
    protected void prepare() {
        try {
            //AAC 인코더가 없으면 중단
            MediaCodecInfo info = MediaUtils.findEncoder(MediaFormat.MIMETYPE_AUDIO_AAC);
            // Returning here leaves both codecs, both BufferInfo objects and the done flags unset.
            if (info == null) return;

            extractor = MediaUtils.createExtractor(sourcePath);
            // Selects the first audio/ track on the extractor. A result of -1 means the file has
            // no audio, which leaves trackFormat null so no codecs are created.
            int audioIdx = MediaUtils.selectAudioTrack(extractor);
            if (audioIdx > -1) {
                trackFormat = extractor.getTrackFormat(audioIdx);
            }

            //로컬 동영상에서 오디오를 추출한다.
            if (trackFormat != null) {
                //bitrate 정보가 없으면 기본 값을 사용한다.
                int bitRate = (trackFormat.containsKey(MediaFormat.KEY_BIT_RATE)) ?
                        trackFormat.getInteger(MediaFormat.KEY_BIT_RATE) : 131072;
                // Without a declared profile the encoder is asked for AAC HE.
                int audioProfile = trackFormat.containsKey(MediaFormat.KEY_AAC_PROFILE) ?
                        trackFormat.getInteger(MediaFormat.KEY_AAC_PROFILE) :
                        MediaCodecInfo.CodecProfileLevel.AACObjectHE;
                int channelCount = (trackFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) ?
                        trackFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 2;

                //기존 채널 수로 인코딩을 설정한다.
                int sampleRate;
                // For example, a 48000 Hz track keeps 48000 unless forceDefaultRate is set, in
                // which case 44100 is used; a track without a declared rate also gets 44100.
                if (trackFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE) && !forceDefaultRate) {
                    sampleRate = trackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                } else {
                    sampleRate = 44100;
                }

                MediaFormat encoderFormat = null;
                encoderFormat = MediaFormat.createAudioFormat(
                        MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);

                encoderFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
                encoderFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, audioProfile);

                // createEncoder and createDecoder configure and start the codecs, so they can
                // exchange buffers on the first step.
                encoder = MediaUtils.createEncoder(info, encoderFormat);
                decoder = MediaUtils.createDecoder(trackFormat);
            }

            // On these API levels buffers are addressed through these arrays by index, and the
            // output arrays are refreshed when a codec reports INFO_OUTPUT_BUFFERS_CHANGED.
            if (!isApi21Plus && decoder != null && encoder != null) {
                decoderInputBuffers = decoder.getInputBuffers();
                decoderOutputBuffers = decoder.getOutputBuffers();
                encoderInputBuffers = encoder.getInputBuffers();
                encoderOutputBuffers = encoder.getOutputBuffers();
            }

            decodeInfo = new MediaCodec.BufferInfo();
            encodeInfo = new MediaCodec.BufferInfo();

            //코덱 설정 실패시 디코딩/인코딩 종료
            if (encoder == null || decoder == null) {
                // With all three flags set, step() skips the codec stages, and only the track
                // registration at its end can run.
                extractorDone = true;
                decoderDone = true;
                encoderDone = true;
            }
        } catch (IOException ex) {
            //파일 IO 문제 발생하면 중단
            status.set(CodecWorker.ERROR);
        }
    }

    @Override
    protected void step() {
        if (decoder != null && !extractorDone) {
            //출력 포맷이 정해졌다면 Muxer가 시작된 이후에만 진행
            boolean isMetadataReady = (outputFormat == null || muxer.isStarted()) ? true : false;
            if (isMetadataReady) {
                int inputBufIdx = decoder.dequeueInputBuffer(MediaUtils.TIMEOUT_USEC);
                if (inputBufIdx != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    //버퍼에 데이터를 채운다
                    ByteBuffer inputBuf = (isApi21Plus) ?
                            decoder.getInputBuffer(inputBufIdx) : decoderInputBuffers[inputBufIdx];

                    // readSampleData returns a negative size when no samples remain; that input
                    // buffer index is then reused below for the end-of-stream marker.
                    int chunkSize = extractor.readSampleData(inputBuf, 0);
                    long presentationTimeUs = extractor.getSampleTime();

                    if (chunkSize >= 0) {
                        decoder.queueInputBuffer(inputBufIdx, 0, chunkSize,
                                presentationTimeUs, extractor.getSampleFlags());
                    }

                    //다음 샘플로 이동하고, 더 이상 없으면 추출 종료
                    if (!decoderDone) {
                        extractorDone = chunkSize < 0;
                        if (!extractorDone) extractor.advance();
                    }

                    if (extractorDone) {
                        //EOS 데이터를 입력 버퍼에 전달한다. (데이터가 없다고 알린다.)
                        decoder.queueInputBuffer(inputBufIdx, 0, 0, 0L,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    }
                }
            }
        }

        // A new decoder output is dequeued only when no earlier one is still waiting for the
        // encoder, because decodeInfo is shared with the next stage.
        if (decoder != null && !decoderDone && pendingDecoderIndex == -1) {
            //출력 포맷이 정해졌다면 Muxer가 시작된 이후에만 진행
            boolean isMetadataReady = (outputFormat == null || muxer.isStarted()) ? true : false;
            if (isMetadataReady) {
                int outputBufIdx = decoder.dequeueOutputBuffer(decodeInfo, MediaUtils.TIMEOUT_USEC);
                if (outputBufIdx == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED && !isApi21Plus) {
                    decoderOutputBuffers = decoder.getOutputBuffers();
                }
                //디코더 출력이 실제 데이터 버퍼인지 확인
                boolean isReadableBuffer = (outputBufIdx != MediaCodec.INFO_TRY_AGAIN_LATER &&
                        outputBufIdx != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED &&
                        outputBufIdx != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) ? true : false;

                if (isReadableBuffer) {
                    // Codec-config buffers from the decoder are returned at once and never reach
                    // the encoder.
                    boolean isDecoderChanged = ((decodeInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) ?
                            true : false;
                    if (isDecoderChanged) {
                        decoder.releaseOutputBuffer(outputBufIdx, false);
                    } else {
                        //인코더에 넘길 때까지 버퍼 인덱스를 보관한다.
                        pendingDecoderIndex = outputBufIdx;
                    }
                }
            }
        }

        // If no encoder input buffer is free, the held index stays set and the copy is retried on
        // the next step.
        if (encoder != null && decoder != null && pendingDecoderIndex != -1) {
            int inputBufIdx = encoder.dequeueInputBuffer(MediaUtils.TIMEOUT_USEC);
            boolean isReadableBuffer = (inputBufIdx != MediaCodec.INFO_TRY_AGAIN_LATER) ? true : false;

            if (isReadableBuffer) {
                ByteBuffer inputBuf = (isApi21Plus) ? encoder.getInputBuffer(inputBufIdx) :
                        encoderInputBuffers[inputBufIdx];

                int chunkSize = decodeInfo.size;
                long presentationTimeUs = decodeInfo.presentationTimeUs;

                if (chunkSize >= 0) {
                    // duplicate() gives an independent position and limit, so narrowing the view
                    // to offset..offset+size leaves the codec's own buffer untouched. For example,
                    // offset 0 and size 4096 copies 4096 bytes to encoder input position 0. A
                    // chunk larger than the encoder buffer makes put throw, which the worker
                    // thread turns into ERROR.
                    ByteBuffer outputBuf = (isApi21Plus) ?
                            decoder.getOutputBuffer(pendingDecoderIndex).duplicate() :
                            decoderOutputBuffers[pendingDecoderIndex].duplicate();
                    outputBuf.position(decodeInfo.offset);
                    outputBuf.limit(decodeInfo.offset + chunkSize);
                    inputBuf.position(0);
                    inputBuf.put(outputBuf);
                    // The decoder flags are passed on, so an end-of-stream flag on this buffer
                    // also ends the encoder's input.
                    encoder.queueInputBuffer(inputBufIdx, 0, chunkSize,
                            presentationTimeUs, decodeInfo.flags);
                }

                // The decoder buffer is released whether or not bytes were copied, which frees the
                // slot for the next dequeue.
                decoder.releaseOutputBuffer(pendingDecoderIndex, false);
                pendingDecoderIndex = -1;

                // decoderDone is set only after the end-of-stream buffer has been forwarded to the
                // encoder, never at dequeue time.
                boolean isDecodeEOS = ((decodeInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) ?
                        true : false;
                if (isDecodeEOS) {
                    decoderDone = true;
                }
            }
        }
        if (encoder != null && !encoderDone) {
            boolean isMetadataReady = (outputFormat == null || muxer.isStarted()) ? true : false;
            if (isMetadataReady) {
                int outputBufIdx = encoder.dequeueOutputBuffer(encodeInfo, MediaUtils.TIMEOUT_USEC);
                switch (outputBufIdx) {
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        break;
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        if (!isApi21Plus) encoderOutputBuffers = encoder.getOutputBuffers();
                        break;
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        //muxer가 시작한 이후에는 format 변경을 지원하지 않아서
                        //에러를 표시하고 유지한다.
                        if (muxerTrack >= 0) {
                            Log.e(logTag, "audio encoder changed its output format again?");
                        }
                        outputFormat = encoder.getOutputFormat();
                        break;
                    default:
                        ByteBuffer outputBuf = (isApi21Plus) ? encoder.getOutputBuffer(outputBufIdx) :
                                encoderOutputBuffers[outputBufIdx];

                        // Encoder codec-config buffers are released without being written to the
                        // muxer.
                        boolean isEncoderChanged = (((encodeInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)) ?
                                true : false;
                        if (isEncoderChanged) {
                            encoder.releaseOutputBuffer(outputBufIdx, false);
                        } else {
                            // If the last written time was 1000 us and the encoder returns 900 us,
                            // the sample is written at 1001 us, and 1001 becomes the new
                            // reference.
                            if (lastPresentationTime == 0L) {
                                lastPresentationTime = encodeInfo.presentationTimeUs;
                            } else {
                                //출력 프레임의 순서가 뒤로 가는 경우가 있어 검사한다.
                                //현재 프레임이 이전보다 작다면 1을 추가 (제일 가까운 시간)
                                if (lastPresentationTime > encodeInfo.presentationTimeUs) {
                                    encodeInfo.presentationTimeUs = lastPresentationTime + 1L;
                                }

                                lastPresentationTime = encodeInfo.presentationTimeUs;
                            }

                            // Empty buffers, such as a bare end-of-stream marker, are not written.
                            // presentationUs feeds the converter's progress report.
                            if (encodeInfo.size != 0) {
                                //현재 완료한 데이터 전달
                                presentationUs.set(encodeInfo.presentationTimeUs);
                                muxer.writeSample(muxerTrack, outputBuf, encodeInfo);
                            }

                            //EOS 플래그가 오면 인코딩을 종료한다.
                            boolean isEncodeEOS = (((encodeInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)) ?
                                    true : false;
                            if (isEncodeEOS) {
                                encoderDone = true;
                            }

                            encoder.releaseOutputBuffer(outputBufIdx, false);

                            // compareAndSet moves only BUSY to DONE, so a status already set to
                            // ERROR by stop() is kept; leaving BUSY also ends the worker loop.
                            if (encoderDone) status.compareAndSet(CodecWorker.BUSY, CodecWorker.DONE);
                        }
                        break;
                }
            }
        }

        // Checked on every step until the track is added. Once the encoder's format is known, or a
        // codec is missing, the track is added, and the muxer starts only if the video side has
        // added its track as well.
        boolean isReadyToStart = (!muxer.isStarted() && muxerTrack == -1) ? true : false;
        if (isReadyToStart) {
            boolean isMetadataReady = (outputFormat != null || encoder == null || decoder == null) ? true : false;
            if (isMetadataReady) {
                muxerTrack = muxer.addTrack(outputFormat);
                muxer.startIfReady();
            }
        }
    }

    @Override
    protected void release() {
        try {
            // Each resource is released on its own, so a failure in one does not skip the others.
            if (extractor != null) extractor.release();
        } catch (Exception ex) {
        }
        stopAndRelease(decoder);
        stopAndRelease(encoder);

        // Releasing the permit lets a stop() call blocked in finished.acquire() return; it comes
        // last, after all codecs are released.
        finished.release();
    }
}
