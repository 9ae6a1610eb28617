// HiddenUserInfoDetector natives. The detection itself belongs to the analyses part: until it is
// written here, detectValues answers failed (on the main thread, once) and cancel does nothing.
#include "jni_util.h"
#include "tasks.h"

#define VKSDK(cls, name) Java_com_jalrenor_vkspy_core_vksdk_##cls##_##name

extern "C" {

JNIEXPORT void JNICALL VKSDK(HiddenUserInfoDetector, detectValues)(JNIEnv* env, jclass, jobject users, jobject target,
                                                                   jobject listener) {
    if (!jni::ready(env)) {
        return;
    }
    jni::GlobalRef ref = jni::globalRef(env, listener);
    tasks::postToMain([ref](JNIEnv* env) {
        jni::callVoid(env, ref.get(), "onComplete", "(Ljava/util/Map;ZZ)V", nullptr, JNI_FALSE, JNI_TRUE);
    });
}

JNIEXPORT void JNICALL VKSDK(HiddenUserInfoDetector, cancel)(JNIEnv*, jclass) {
}

}  // extern "C"
