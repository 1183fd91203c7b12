/*
 * Stand-in for libencVizmato, the second native library that the static block of
 * com.obnevex.multimedia.utils.Utils loads. The Java code declares no native method of its own for
 * it, so the stand-in only has to exist and load; it holds no code.
 */
#include <jni.h>
