/*
 * Wraps a MediaMuxer so that every call swallows its exceptions. The constructor opens the output;
 * callers then add tracks, start, write samples, stop and release, in MediaMuxer's usual order.
 */
package com.obnevex.cinema.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

public class C_Muxer {

    private static final boolean VERBOSE = false;
    private final static String TAG = C_Muxer.class.getSimpleName();
    private  MediaMuxer mMuxer;


    public C_Muxer( String path, int format ) {
        try {
            // If opening fails, mMuxer stays null. Every later call then fails inside its try and
            // is ignored: addTrack returns -1 and getMuxer returns null.
            mMuxer = new MediaMuxer( path, format );
        } catch ( IOException ex ) {
        }
    }


    public void start() {
        try {
            mMuxer.start();
        } catch ( Exception ex ) {
        }
    }

    public void stop() {
        try {
            mMuxer.stop();
        } catch ( Exception ex ) {
        }

    }

    public void release() {
        try {
            mMuxer.release();
        } catch ( Exception ex ) {
        }

    }


    public int addTrack( MediaFormat mediaFormat ) {
        try {
            return mMuxer.addTrack( mediaFormat );
        } catch ( Exception ex ) {
        }

        return -1;
    }

    public void writeSampleData( int trackID, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo ) {
        try {
            mMuxer.writeSampleData( trackID, byteBuffer, bufferInfo );

        } catch ( Exception ex ) {
        }

    }

    public MediaMuxer getMuxer(){
        return mMuxer;
    }

}
