/*
 * Holds one block of PCM audio with timestamp and end-of-stream flag; fill copies input into a
 * fixed 4096-byte array.
 */
package com.obnevex.multimedia.encoding;

class PcmChunk {
    long timestampUs;
    boolean endOfStream;
    int length;
    byte[] data = new byte[4096];

    void fill(byte[] buffer, long timeUs, boolean eos) {
        System.arraycopy(buffer, 0, data, 0, buffer.length);
        this.timestampUs = timeUs;
        this.endOfStream = eos;
        this.length = buffer.length;
    }
}
