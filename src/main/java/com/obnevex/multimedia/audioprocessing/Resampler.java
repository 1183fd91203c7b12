/*
 * Converts 16-bit samples between rates by linear interpolation, writing into one static buffer
 * that every call shares and returns, or returning the source itself when the rates match.
 */
package com.obnevex.multimedia.audioprocessing;

class Resampler  {

    private static short[] buffer = new short[4096];

    static short[] resample(int sourceRate, int targetRate, short[] source) {
		if(sourceRate == targetRate) return source;
		// Going from 8000 to 16000 with 4 samples gives round(4/8000*16000) = 8 outputs and a
		// ratio of 2.
		int newLength = Math.round((float) source.length / sourceRate * targetRate);
		float ratio = ((float)newLength /source.length);
		if(buffer.length != newLength) buffer = new short[ newLength];
		// Linear interpolation
		for (int i = 0; i < newLength; i++) {
			float pos = (float) i/ ratio; // position in the source
			int prevIndex =(int) pos;
			int afterIndex = prevIndex+1;
			// Clamping holds the last sample: at i=7, pos 3.5 reads index 3 twice.
			if(afterIndex >= source.length) afterIndex = source.length-1;

			float deltaMix = pos - prevIndex;
			int delta = source[afterIndex] - source[prevIndex];

			buffer[i] = (short) (delta * deltaMix + source[prevIndex]);
		}

		return buffer;
	}
}
