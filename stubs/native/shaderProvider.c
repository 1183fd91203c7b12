/*
 * Stand-in for libshaderProvider, the native library that com.obnevex.multimedia.glrenderer
 * .ShaderSource loads. The real library holds the effect and theme shaders hidden from a reader;
 * the stand-in holds none and answers an empty source for every id, so the GL code's own error
 * paths run (the renderer is not rebuilt).
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_obnevex_multimedia_glrenderer_ShaderSource_initNative(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jstring JNICALL
Java_com_obnevex_multimedia_glrenderer_ShaderSource_getShaderNative(JNIEnv *env, jobject thiz,
        jint id, jboolean isCompact)
{
    return (*env)->NewStringUTF(env, "");
}
