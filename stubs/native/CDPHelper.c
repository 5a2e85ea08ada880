/* Stand-in for the native library CDPHelper that binds midetec.cdp.CDPHelper to the CDP plug-in:
 * each entry point forwards to the same-named static method of cdpstub.Plugin. An exception that
 * Plugin throws stays pending, so it reaches the Java caller. */
#include <jni.h>

static jmethodID find(JNIEnv *env, jclass *cls, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, "cdpstub/Plugin");
    return *cls ? (*env)->GetStaticMethodID(env, *cls, name, sig) : NULL;
}

#define FORWARD(call, fail, name, sig, ...) \
    jclass cls; jmethodID m = find(env, &cls, name, sig); \
    return m ? (*env)->call(env, cls, m, __VA_ARGS__) : fail;

JNIEXPORT jint JNICALL Java_midetec_cdp_CDPHelper_getPeer(JNIEnv *env, jobject self, jint id) {
    FORWARD(CallStaticIntMethod, 0, "getPeer", "(I)I", id)
}

JNIEXPORT void JNICALL Java_midetec_cdp_CDPHelper_clear(JNIEnv *env, jobject self, jint peer) {
    jclass cls; jmethodID m = find(env, &cls, "clear", "(I)V");
    if (m) (*env)->CallStaticVoidMethod(env, cls, m, peer);
}

JNIEXPORT jstring JNICALL Java_midetec_cdp_CDPHelper_getData(JNIEnv *env, jobject self, jint peer, jint plugin) {
    FORWARD(CallStaticObjectMethod, NULL, "getData", "(II)Ljava/lang/String;", peer, plugin)
}

JNIEXPORT void JNICALL Java_midetec_cdp_CDPHelper_putData(JNIEnv *env, jobject self, jint peer, jint plugin, jstring s) {
    jclass cls; jmethodID m = find(env, &cls, "putData", "(IILjava/lang/String;)V");
    if (m) (*env)->CallStaticVoidMethod(env, cls, m, peer, plugin, s);
}

JNIEXPORT jstring JNICALL Java_midetec_cdp_CDPHelper_getFormula(JNIEnv *env, jobject self, jint peer, jint selection) {
    FORWARD(CallStaticObjectMethod, NULL, "getFormula", "(II)Ljava/lang/String;", peer, selection)
}

JNIEXPORT jstring JNICALL Java_midetec_cdp_CDPHelper_getAnalysis(JNIEnv *env, jobject self, jint peer, jint selection) {
    FORWARD(CallStaticObjectMethod, NULL, "getAnalysis", "(II)Ljava/lang/String;", peer, selection)
}

JNIEXPORT jdouble JNICALL Java_midetec_cdp_CDPHelper_getMolWeight(JNIEnv *env, jobject self, jint peer, jint selection) {
    FORWARD(CallStaticDoubleMethod, 0.0, "getMolWeight", "(II)D", peer, selection)
}

JNIEXPORT jdouble JNICALL Java_midetec_cdp_CDPHelper_getExactMass(JNIEnv *env, jobject self, jint peer, jint selection) {
    FORWARD(CallStaticDoubleMethod, 0.0, "getExactMass", "(II)D", peer, selection)
}
