/*
 * Stand-in for libaudioProcess, the native voice-filter library that
 * com.obnevex.multimedia.audioprocessing.AudioProcessor loads. It does a real, small pitch shift
 * in the time domain: each channel keeps a history of its samples, and two read taps, half a
 * window apart, glide through it at the pitch ratio; each tap fades in and out with a triangle, so
 * their gains always sum to one. The output's pitch moves by the ratio and its length stays that
 * of the input. The state runs on from call to call, and setParams (which the Java side calls on
 * the first buffer and whenever the buffer size changes) starts it afresh. In stereo mode the
 * samples are interleaved left/right; high quality uses a longer window; formant correction is
 * not done. With no output buffer the result is written over the input.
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

static Channel channels[2];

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
    float *samples;
    int i;

    if (bufIn == NULL || currentSize <= 0)
        return;
    if (bufOut == NULL) {
        bufOut = bufIn;
        outputOffset = inputOffset;
    }
    samples = malloc(sizeof(float) * currentSize);
    if (samples == NULL)
        return;
    (*env)->GetFloatArrayRegion(env, bufIn, inputOffset, currentSize, samples);
    if (!(*env)->ExceptionCheck(env)) {
        for (i = 0; i < currentSize; i++)
            samples[i] = shift(&channels[stereoMode ? (i & 1) : 0], samples[i], pitchRatio, window);
        (*env)->SetFloatArrayRegion(env, bufOut, outputOffset, currentSize, samples);
    }
    free(samples);
}
