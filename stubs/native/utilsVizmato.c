/*
 * Stand-in for libutilsVizmato, the native helper library that
 * com.obnevex.multimedia.utils.Utils loads. The real library decodes and encodes the app's hidden
 * strings and keys, reports a tamper status and holds the build's expiry date. This stand-in
 * decodes nothing: the hidden strings answer empty, so the Java side's own failure paths run; the
 * status is the Java fallback's 1155; and the expiry date, which is not known, is one that has
 * passed, so the build-expiry check stays in force.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_obnevex_multimedia_utils_Utils_initNative(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jstring JNICALL
Java_com_obnevex_multimedia_utils_Utils_nativeGetOrig(JNIEnv *env, jobject thiz, jbyteArray code)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jbyteArray JNICALL
Java_com_obnevex_multimedia_utils_Utils_nativeGetNew(JNIEnv *env, jobject thiz, jstring code)
{
    return (*env)->NewByteArray(env, 0);
}

JNIEXPORT jint JNICALL
Java_com_obnevex_multimedia_utils_Utils_HdwrAccStatusNative(JNIEnv *env, jobject thiz, jobject context)
{
    return 1155;
}

/* "day-month-year", a date in the past. */
JNIEXPORT jstring JNICALL
Java_com_obnevex_multimedia_utils_Utils_nativeGetExpiryDate(JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, "1-1-2000");
}
