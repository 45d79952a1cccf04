#include <jni.h>

// Ad_Global's ad unit ids and publisher id. The ids that the app's own build hides here are not in
// the project's files, so each function returns an empty string.

extern "C" JNIEXPORT jstring JNICALL
Java_com_lannevo_duplicatecontacts_Ad_1Global_StrADBANNER(JNIEnv *env, jclass) {
    return env->NewStringUTF("");
}

extern "C" JNIEXPORT jstring JNICALL
Java_com_lannevo_duplicatecontacts_Ad_1Global_StrADFULL(JNIEnv *env, jclass) {
    return env->NewStringUTF("");
}

extern "C" JNIEXPORT jstring JNICALL
Java_com_lannevo_duplicatecontacts_Ad_1Global_StrPUBLISHERID(JNIEnv *env, jclass) {
    return env->NewStringUTF("");
}
