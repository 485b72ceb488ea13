/*
 * Stand-in for Agora FPA's native SDK library (libagora_fpa_sdk.so), loaded by
 * io.agora.fpa.proxy.FpaProxyServiceImpl after libagora_fpa_service.so. It answers the two
 * static SDK queries; the service itself is in agora_fpa_service.c. Plain C and JNI.
 */
#include <jni.h>

#define STAND_IN_VERSION "1.0.0-stand-in"

JNIEXPORT jstring JNICALL
Java_io_agora_fpa_proxy_FpaProxyServiceImpl_nativeGetSDKVersion(JNIEnv *env, jclass clazz) {
    (void) clazz;
    return (*env)->NewStringUTF(env, STAND_IN_VERSION);
}

JNIEXPORT jstring JNICALL
Java_io_agora_fpa_proxy_FpaProxyServiceImpl_nativeGetSDKBuildInfo(JNIEnv *env, jclass clazz) {
    (void) clazz;
    return (*env)->NewStringUTF(env, "agora_fpa stand-in " STAND_IN_VERSION
                                     " (no acceleration: connections go direct), gcc " __VERSION__);
}
