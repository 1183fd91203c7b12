/*
 * Stand-in for libaudioProcess, the native voice-filter library that
 * com.obnevex.multimedia.audioprocessing.AudioProcessor loads. It does a real, small pitch shift
 * in the time domain: each channel keeps a history of its samples, and two read taps, half a
 * window apart, glide through it at the pitch ratio; each tap fades in and out with a triangle, so
 * their gains always sum to one. The output's pitch moves by the ratio and its length stays that
 * of the input. The state runs on from call to call, and setParams (which the Java side calls on
 * the first buffer and whenever the buffer size changes) starts it afresh. In stereo mode the
 * samples are interleaved left/right, in mono mode they are one stream with its own state; high
 * quality uses a longer window; formant correction is not done. The result is written over the
 * input; an output buffer, where one is handed in (the echo filters' delay line, at its offset),
 * is mixed into it.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define HISTORY 8192            /* a power of two, longer than the longest window */
#define WINDOW 1024
#define WINDOW_HQ 2048

typedef struct {
    float history[HISTORY];
    unsigned int written;       /* where the next sample goes */
    double phase;               /* position of the first tap in its window, 0 <= phase < 1 */
} Channel;

static Channel channels[3];     /* left, right, mono */

/* The sample `delay` samples before the newest one, interpolated linearly. */
static float tap(const Channel *c, double delay)
{
    double pos = (double) c->written - 1.0 - delay + HISTORY;
    unsigned int i = (unsigned int) pos;
    float frac = (float) (pos - i);
    float a = c->history[i & (HISTORY - 1)];
    float b = c->history[(i + 1) & (HISTORY - 1)];
    return a + (b - a) * frac;
}

static float fade(double phase)
{
    double x = 1.0 - 2.0 * phase;
    return (float) (1.0 - (x < 0 ? -x : x));
}

static float shift(Channel *c, float sample, float ratio, int window)
{
    double p = c->phase, q = p + 0.5;
    float out;

    c->history[c->written & (HISTORY - 1)] = sample;
    c->written = (c->written + 1) & (HISTORY - 1);
    if (ratio <= 0.0f || ratio == 1.0f)
        return sample;
    if (q >= 1.0)
        q -= 1.0;
    out = fade(p) * tap(c, p * window) + fade(q) * tap(c, q * window);
    /* The delay grows by (1 - ratio) a sample, so the taps read `ratio` samples a sample. */
    p += (1.0 - ratio) / window;
    while (p >= 1.0)
        p -= 1.0;
    while (p < 0.0)
        p += 1.0;
    c->phase = p;
    return out;
}

JNIEXPORT void JNICALL
Java_com_obnevex_multimedia_audioprocessing_AudioProcessor_setParams(JNIEnv *env, jclass clazz,
        jint size)
{
    memset(channels, 0, sizeof(channels));
}

JNIEXPORT void JNICALL
Java_com_obnevex_multimedia_audioprocessing_AudioProcessor_smbPitchShiftNative(JNIEnv *env,
        jclass clazz, jfloatArray bufIn, jint inputOffset, jfloatArray bufOut, jint outputOffset,
        jfloatArray tempBuffer, jint previousSize, jint currentSize, jfloat pitchRatio,
        jboolean stereoMode, jboolean formantCorrection, jboolean highQuality)
{
    int window = highQuality ? WINDOW_HQ : WINDOW;
    float *samples, *mix;
    int i;

    if (bufIn == NULL || currentSize <= 0)
        return;
    samples = malloc(sizeof(float) * currentSize * 2);
    if (samples == NULL)
        return;
    mix = samples + currentSize;
    memset(mix, 0, sizeof(float) * currentSize);
    (*env)->GetFloatArrayRegion(env, bufIn, inputOffset, currentSize, samples);
    if (bufOut != NULL && !(*env)->ExceptionCheck(env))
        (*env)->GetFloatArrayRegion(env, bufOut, outputOffset, currentSize, mix);
    if (!(*env)->ExceptionCheck(env)) {
        for (i = 0; i < currentSize; i++) {
            samples[i] = shift(&channels[stereoMode ? (i & 1) : 2], samples[i], pitchRatio, window)
                    + mix[i];
            /* Within full scale: the Java side makes 16 bits of sample * 32768, and 1.0 wraps. */
            if (samples[i] > 32767.0f / 32768.0f)
                samples[i] = 32767.0f / 32768.0f;
            else if (samples[i] < -1.0f)
                samples[i] = -1.0f;
        }
        (*env)->SetFloatArrayRegion(env, bufIn, inputOffset, currentSize, samples);
    }
    free(samples);
}
