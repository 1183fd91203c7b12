package com.obnevex.multimedia.audioprocessing;

import android.util.Log;

import java.nio.BufferUnderflowException;

public class AudioProcessor {

	private static final String logTag = AudioProcessor.class.getSimpleName();

	static {
		// The native library has to be loaded before any native method below is called.
		System.loadLibrary("audioProcess");
	}

	private int lastSize = 0;
	private boolean formantCorrection = false;
	private boolean stereoMode = false;
	private boolean highQuality = false;
	private float pitchRatio = 1.0f;
	private boolean paramsDirty = true;

	/**
	 * Pitch-shifts the samples of the input buffer with the current settings.
	 *
	 * @param inputBuffer samples to process
	 * @param outputBuffer samples mixed in (an echo's delay line); the result goes over the input
	 * @param tempBuffer working buffer handed to the native code
	 * @param nSamples number of samples to process
	 * @return 0 on success, -1 if a buffer is too small
	 */
	public int pitchShift(float[] inputBuffer, float[] outputBuffer,  float[] tempBuffer, int nSamples) {

		// The native parameters are set on the first call and again whenever nSamples differs from
		// the previous call. Changing a setting through a setter does not trigger this.
		if (nSamples != lastSize || paramsDirty) {
			paramsDirty = false;
			lastSize = nSamples;
			setParams(nSamples);
		}

		// These checks run after the parameter update, so a rejected call has already changed
		// lastSize and the native parameters.
		if (inputBuffer.length < nSamples)
			return -1;

		// A null outputBuffer skips this check and is passed on to the native call as it is.
		if (outputBuffer != null && outputBuffer.length < nSamples)
			return -1;

		smbPitchShiftNative(inputBuffer, 0, outputBuffer, 0,  tempBuffer, lastSize, nSamples, pitchRatio, stereoMode, formantCorrection, highQuality);

		return 0;

	}

	/**
	 * Pitch-shifts the samples of the input buffer with the current settings,
	 * reading and writing at the given offsets.
	 *
	 * @param inputBuffer samples to process
	 * @param inputOffset offset into the input buffer
	 * @param outputBuffer samples mixed in (an echo's delay line); the result goes over the input
	 * @param outputOffset offset into the output buffer
	 * @param tempBuffer working buffer handed to the native code
	 * @param nSamples number of samples to process
	 * @return 0 on success, -1 if a buffer is too small
	 */
	public int pitchShiftWithOffsets(float[] inputBuffer, int inputOffset, float[] outputBuffer, int outputOffset, float[] tempBuffer, int nSamples) {

		if (nSamples != lastSize || paramsDirty) {
			paramsDirty = false;
			lastSize = nSamples;
			Log.i(logTag, "setAudioParam: " + nSamples);
			setParams(nSamples);
		}

		if (inputBuffer.length < nSamples + inputOffset)
			return -1;

		// The output must hold nSamples after outputOffset. For example, offset 256 with 1024
		// samples needs a length of at least 1280.
		if (outputBuffer != null && outputBuffer.length < nSamples + outputOffset)
			return -1;

		smbPitchShiftNative(inputBuffer, inputOffset, outputBuffer, outputOffset, tempBuffer, lastSize, nSamples, pitchRatio, stereoMode, formantCorrection, highQuality);

		return 0;

	}

	// Does nothing.
	public void ignoreFlag(boolean pitchCorrection) {
	}

	public void setFormantCorrection(boolean formantCorrection) {
		this.formantCorrection = formantCorrection;
	}

	public void setStereoMode(boolean stereoMode) {
		this.stereoMode = stereoMode;
	}

	public void setPitchRatio(float pitchRatio) {
		this.pitchRatio = pitchRatio;
	}

	public void setHighQuality(boolean highQualityEnable) {
		this.highQuality = highQualityEnable;
	}

	private static native void smbPitchShiftNative(float[] bufIn, int inputOffset, float[] bufOut,
			int outputOffset, float[] tempBuffer, int previousSize, int currentSize,
			float pitchRatio, boolean stereoMode, boolean formantCorrection, boolean highQuality);
	private static native void setParams(int size);

	/**
	 * Reads little-endian 16-bit pairs, so bytes 0x34, 0x12 give 0x1234. The high byte is
	 * sign-extended, which keeps the sample's sign. An odd trailing byte is ignored. If shorts is
	 * too small, the indices are logged and the exception is rethrown.
	 */
	public static short[] bytesToShorts(byte[] bytes, short[] shorts) {
		int srcIndex = 0;
		int dstIndex = 0;

		try {

			int numShorts = bytes.length/2;

			for (dstIndex=0; dstIndex < numShorts; dstIndex++) {
				shorts[dstIndex]  = (short) ((bytes[srcIndex]&0xFF) | (bytes[srcIndex+1] << 8));
				srcIndex += 2;
			}
		} catch (ArrayIndexOutOfBoundsException| BufferUnderflowException e) {
			Log.d(logTag, "byteToShort:: src: " + bytes.length + ",dst:" + shorts.length);
			Log.d(logTag, "byteToShort:: srcIndex: " + srcIndex + ",dstIndex:" + dstIndex);
			throw e;
		}
		return shorts;
	}

	/**
	 * Writes length shorts, starting at shorts[offsetIndex], as little-endian pairs into bytes[0]
	 * to bytes[2*length-1].
	 */
	public static byte[] shortsToBytes(short[] shorts, int offsetIndex, int length, byte[] bytes) {

		int numShorts = length*2;

		for (int i=0; i<numShorts; ) {
			bytes[i++] = (byte) (shorts[offsetIndex] & 0xff);
			bytes[i++] = (byte) (shorts[offsetIndex]>>>8);
			offsetIndex++;
		}
		return bytes;
	}

	/**
	 * gain is a percentage, so 50 halves each sample. Each little-endian 16-bit pair is read as
	 * one sample, scaled, and written back as a little-endian pair.
	 */
	public static byte[] applyVolume(byte[] buffer, int gain) {
		float volume = (float)gain/100.f;
		for (int i = 0; i < buffer.length; i+=2) {
			short sample = (short) (((buffer[i]&0xFF) | (buffer[i+1] << 8)) * volume);
			buffer[i] = (byte) (sample & 0xff);
			buffer[i+1] = (byte) (sample>>>8);
		}
		return buffer;
	}

	/**
	 * Maps samples onto [-1, 1): -32768 becomes -1.0 and 16384 becomes 0.5. A null array logs the
	 * exception and returns 0.
	 */
	public static int shortsToFloats(short[] shorts, float[] floats) {
		try {
			int length = shorts.length;
			for (int i = 0; i < length; i++) {
				floats[i] = (float) shorts[i] / 32768.0f;
			}
			return length;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return 0;
		}
	}

}
