package com.obnevex.multimedia.audioprocessing;

public class ChannelResampler {
	/**
	 * @param source Original bit stream
	 * @param size Number of bytes to read from the source
	 * @param bitsPerSample Bits per sample
	 * @param frameRate Original sample rate
	 * @param newRate Target sample rate
	 * @param isMono True to resample the source as a single channel,
	 *               false to resample it as interleaved left and right channels
	 * @return  The resampled bytes
	 */
	public static byte[] resampleBytes(byte[] source, int size, int bitsPerSample, int frameRate, int newRate
			, boolean isMono){
		if(isMono) return resampleMono(source, size, bitsPerSample, frameRate, newRate);
		else return resampleStereo(source, size, bitsPerSample, frameRate, newRate);
	}

    /**
     * Expects 4-byte frames laid out as left low, left high, right low, right high, whatever
     * bitsPerSample says. size should be a multiple of 4.
     */
    private static byte[] resampleStereo(byte[] source, int size,
									  int bitsPerSample, int frameRate, int newRate) {

		byte[] left = new byte[size/2];
		byte[] right = new byte[size/2];

		int j=0;
		for(int i=0; i<size;) {
			left[j] = source[i++];
			left[j+1] = source[i++];
			right[j] = source[i++];
			right[j+1] = source[i++];
			j+=2;
		}

		// Each resampleMono result is copied into a new byte array before it returns, so the
		// second call cannot overwrite newLeft through the shared Resampler buffer.
		byte[] newLeft = ChannelResampler.resampleMono(left, left.length, bitsPerSample, frameRate, newRate);
		byte[] newRight = ChannelResampler.resampleMono(right, right.length, bitsPerSample, frameRate, newRate);

		byte[] out = new byte[newLeft.length*2];
		j=0;
		for(int i=0; i<out.length; ) {
			out[i++] = newLeft[j];
			out[i++] = newLeft[j+1];
			out[i++] = newRight[j];
			out[i++] = newRight[j+1];
			j+=2;
		}

		return out;
	}

	private static byte[] resampleMono(byte[] source, int size,
			int bitsPerSample, int frameRate, int newRate) {
		// Bytes per sample: 16 bits gives 2.
		int bytesPerSample = bitsPerSample / 8;
		int samplesCount = size / bytesPerSample;

		short[] data = new short[samplesCount];
		// Assemble little-endian samples
		int i=0;
		for (int j = 0; j < samplesCount; j++) {
			short value=0;
			for (int k = 0; k < bytesPerSample ; k++) {
				// For 2-byte samples, bytes 0x34, 0x12 give 0x1234.
				value |= (short)((source[i++] & 0xFF) << (k*8));
			}
			data[j] = value;
		}

		short[] rawNew = Resampler.resample(frameRate, newRate, data);
		int newLength = rawNew.length;
		byte[] newbytes;
		
		// 8-bit output keeps only the low byte of each resampled value.
		if(bytesPerSample == 1) {
			newbytes = new byte[newLength];
			for(int j=0; j<newLength; j++) newbytes[j] = (byte) rawNew[j];
		}
		else {
			newbytes = new byte[newLength * 2];
			for(int j=0; j<rawNew.length; j++) {
				
				int index = (j*2);
				newbytes[index] = (byte)(rawNew[j] & 0xFF);
				newbytes[index+1] = (byte)((rawNew[j] >> 8) & 0xFF);
			}
		}
		return newbytes;
	}

}
