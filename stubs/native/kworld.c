/*
 * Stand-in for the game engine's native library (libkworld): the game engine is a host program
 * and is not rebuilt here. It holds the JNI functions that the Java driver declares native.
 */
#include <jni.h>

/* TalkingData's constructor tells the engine that the activity's Java side is created. */
JNIEXPORT void JNICALL Java_com_norvera_kworld_androiddrv_TalkingData_nativePostCreate(JNIEnv *env, jobject thiz)
{
	(void)env;
	(void)thiz;
}
