// Library entry: keeps the VM, starts libcurl and fills the JNI cache while on a Java thread.
#include "jni_util.h"

#include <curl/curl.h>

extern "C" JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM* vm, void*) {
    jni::vm = vm;
    curl_global_init(CURL_GLOBAL_DEFAULT);

    JNIEnv* env = nullptr;
    if (vm->GetEnv(reinterpret_cast<void**>(&env), JNI_VERSION_1_6) != JNI_OK) {
        return JNI_ERR;
    }
    // FindClass here sees the loader of the class that loaded the library; should a class be
    // missing, the first native call tries again.
    jni::init(env);
    return JNI_VERSION_1_6;
}
