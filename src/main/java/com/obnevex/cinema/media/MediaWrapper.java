/*
 * Static helpers for reading audio from media files. createExtractor opens a file through its
 * descriptor, and getAndSelectAudioTrackIndex selects the first audio track. copyAudioFormat reads
 * that track's sample rate, channel count and bit rate to build an AAC output MediaFormat, with
 * defaults of 2 channels, 44100 Hz and 131072 bit/s for missing keys.
 */
package com.obnevex.cinema.media;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MediaWrapper {

    private static final boolean VERBOSE = false;
    private static final String TAG = MediaWrapper.class.getSimpleName();


    private static final String OUTPUT_MIME_TYPE = "audio/mp4a-latm";
    /**
     * 128 * 1024 = 131072 bits per second, used only when the source track has no bit rate.
     */
    private static final int OUTPUT_AUDIO_BIT_RATE = 128 * 1024;
    private static final int OUTPUT_AUDIO_AAC_PROFILE = MediaCodecInfo.CodecProfileLevel.AACObjectERLC;
    /**
     * Fallbacks used when the source format omits KEY_SAMPLE_RATE or KEY_CHANNEL_COUNT.
     */
    private static final int OUTPUT_AUDIO_SAMPLE_RATE_HZ = 44100;

    private static final int OUTPUT_AUDIO_CHANNEL_COUNT = 2;


//==================================================================================================
    /**
     * Creates an extractor that reads its frames from the file at {@code path}.
     */
    public static MediaExtractor createExtractor( String path ) throws IOException {
        MediaExtractor extractor = new MediaExtractor( );
        File f = new File( path );
        FileInputStream is = new FileInputStream( f );
        try {
            // Reads from offset 0 for the whole file length. The finally block closes the stream
            // even when setDataSource throws, and that IOException still reaches the caller.
            extractor.setDataSource( is.getFD(), 0, f.length() );
        } finally {
            is.close();
        }
        return extractor;
    }

//--------------------------------------------------------------------------------------------------
    private static String getMimeTypeFor( MediaFormat format ) {
        return format.getString( MediaFormat.KEY_MIME );
    }

//--------------------------------------------------------------------------------------------------
    private static boolean isAudioFormat( MediaFormat format ) {
        return getMimeTypeFor( format ).startsWith( "audio/" );
    }

//--------------------------------------------------------------------------------------------------
    /**
     * @param extractor The extractor to select the audio track on.
     * @return The index of the Audio track;  -1 if no audio track is found.
     */
//--------------------------------------------------------------------------------------------------
    public static int getAndSelectAudioTrackIndex( MediaExtractor extractor ) {
        // Stops at the first audio track, so later audio tracks are never selected; tracks
        // selected earlier on this extractor stay selected.
        for ( int index = 0; index < extractor.getTrackCount(); ++index ) {
            if ( isAudioFormat( extractor.getTrackFormat( index ) ) ) {
                extractor.selectTrack( index );
                return index;
            }
        }
        return -1;
    }


//--------------------------------------------------------------------------------------------------
    public static MediaFormat copyAudioFormat( String path ) {
        // The extractor is local and is released in finally, including after the early return, so
        // the returned format does not depend on it.
        MediaExtractor extractor = null;
        try {

            extractor = MediaWrapper.createExtractor( path );

            for ( int i = 0; i < extractor.getTrackCount(); i++ ) {

                MediaFormat format = extractor.getTrackFormat( i );
                if ( isAudioFormat( format ) ) {

                    int channelCount = OUTPUT_AUDIO_CHANNEL_COUNT;
                    if ( format.containsKey( MediaFormat.KEY_CHANNEL_COUNT ) ) {
                        channelCount = format.getInteger( MediaFormat.KEY_CHANNEL_COUNT );
                    }

                    // Any count above 1 maps to the stereo mask, so a 6-channel track still gets
                    // CHANNEL_OUT_STEREO for the buffer size below.
                    int channelConfig = ( channelCount > 1 ) ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;

                    int sampleRate = OUTPUT_AUDIO_SAMPLE_RATE_HZ;
                    if ( format.containsKey( MediaFormat.KEY_SAMPLE_RATE ) ) {
                        sampleRate = format.getInteger( MediaFormat.KEY_SAMPLE_RATE );
                    }

                    // The minimum AudioTrack buffer for 16-bit PCM at this rate and mask; it
                    // becomes the format's KEY_MAX_INPUT_SIZE.
                    int audioBufferSize = AudioTrack.getMinBufferSize( sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT );

                    int bitrate = ( format.containsKey( MediaFormat.KEY_BIT_RATE ) )
                            ? format.getInteger( MediaFormat.KEY_BIT_RATE )
                            : OUTPUT_AUDIO_BIT_RATE;

                    // createAudioFormat receives the channel mask in its channel-count slot. The
                    // KEY_CHANNEL_COUNT set below overwrites it with the real count, for example 2
                    // for a stereo source.
                    MediaFormat outputMediaFormat = MediaFormat.createAudioFormat( OUTPUT_MIME_TYPE, sampleRate, channelConfig );

                    outputMediaFormat.setInteger( MediaFormat.KEY_AAC_PROFILE, OUTPUT_AUDIO_AAC_PROFILE );
                    outputMediaFormat.setInteger( MediaFormat.KEY_SAMPLE_RATE, sampleRate );
                    outputMediaFormat.setInteger( MediaFormat.KEY_CHANNEL_COUNT, channelCount );
                    outputMediaFormat.setInteger( MediaFormat.KEY_BIT_RATE, bitrate );
                    outputMediaFormat.setInteger( MediaFormat.KEY_MAX_INPUT_SIZE, audioBufferSize );

                    return outputMediaFormat;

                }

            }

        } catch ( IOException ex ) {
            // Only IOException is caught, and the method then returns null; other exceptions
            // propagate after the extractor is released.
            ex.printStackTrace();
        } finally {
            if ( extractor != null ) {
                extractor.release();
            }
        }

        // Reached when the file has no audio track or could not be opened.
        return null;
    }

}  //~~~ end MediaWrapper
