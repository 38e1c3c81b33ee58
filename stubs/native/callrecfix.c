/*
 * Stand-in for the native library "callrecfix" (libcallrecfix.so), which cannot be had here. On a
 * device it changes the phone's audio path so that a call can be recorded; no machine here has
 * one. This plain version only keeps the state of the fix: load() readies it, startFix() applies
 * it (the argument is the call's direction, as app.lanveto.RecordingController passes it) and
 * stopFix() takes it off. Each returns 0, or -1 when called out of that order.
 * The build compiles it with the JDK's JNI headers into target/ (pom.xml), and
 * app.lanveto.NativeLoader loads it with System.loadLibrary as on a device.
 */
#include <jni.h>

static int ready;
static int applied;

JNIEXPORT jint JNICALL Java_net_pelrelin_library_fix_CallRecorderFix_load(JNIEnv *env, jclass cls) {
    ready = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_net_pelrelin_library_fix_CallRecorderFix_startFix(JNIEnv *env, jclass cls, jint waitTime) {
    if (!ready || applied) {
        return -1;
    }
    applied = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_net_pelrelin_library_fix_CallRecorderFix_stopFix(JNIEnv *env, jclass cls) {
    if (!applied) {
        return -1;
    }
    applied = 0;
    return 0;
}
