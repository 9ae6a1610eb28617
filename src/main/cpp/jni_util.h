// JNI helpers: the VM, classes cached while on a Java thread, strings, wrappers and enums.
#pragma once

#include <jni.h>

#include <cstdint>
#include <memory>
#include <string>
#include <vector>

namespace jni {

// A Java wrapper class with `private long nativeHandle` and a no-argument constructor.
struct WrapperClass {
    jclass cls = nullptr;
    jmethodID ctor = nullptr;
    jfieldID handle = nullptr;
};

// An enum class and its constants in ordinal order.
struct EnumClass {
    jclass cls = nullptr;
    jobjectArray values = nullptr;
};

// Everything native code needs from Java, resolved on a Java thread (JNI_OnLoad or the first
// native call): worker threads cannot FindClass application classes under Robolectric's loader.
struct Cache {
    WrapperClass userInfo, cityInfo, countryInfo, groupInfo, photoInfo, photoUrl, postInfo,
        outputData, hiddenUserInfo, userSearchOptions;
    EnumClass sex, relation, political, peopleMain, lifeMain, alcoholSmoking, postType;
    jmethodID enumOrdinal = nullptr;

    jclass arrayList = nullptr;
    jmethodID arrayListCtor = nullptr;
    jclass hashMap = nullptr;
    jmethodID hashMapCtor = nullptr;
    jmethodID mapPut = nullptr;
    jmethodID mapValues = nullptr;
    jmethodID listAdd = nullptr, listSize = nullptr, listGet = nullptr;
    jmethodID collectionToArray = nullptr;
    jmethodID integerIntValue = nullptr;

    jclass photoId = nullptr, postId = nullptr;
    jmethodID photoIdOwner = nullptr, photoIdId = nullptr, postIdOwner = nullptr, postIdId = nullptr;

    jclass system = nullptr;
    jmethodID getProperty = nullptr;
    jclass authorizationManager = nullptr;
    jmethodID authGetInstance = nullptr, authGetAccessTokens = nullptr;

    jclass bitmapFactory = nullptr;
    jmethodID decodeByteArray = nullptr;

    jclass mainThreadTask = nullptr;
    jmethodID mainThreadTaskPost = nullptr;
};

extern JavaVM* vm;
extern Cache cache;

// Fills the cache once; returns false (no exception pending) when a class is not found yet.
bool init(JNIEnv* env);
// init for native entry points: false with an IllegalStateException pending when it fails.
bool ready(JNIEnv* env);

// The calling thread's JNIEnv, attaching a native thread as a daemon on first use.
JNIEnv* env();

// Strings: VK's UTF-8 (emoji included) to Java's UTF-16 and back. Empty strings give null.
jstring toJava(JNIEnv* env, const std::string& s);
jstring toJavaOrNull(JNIEnv* env, const std::string& s);
std::string toStd(JNIEnv* env, jstring s);

// System.getProperty(key, fallback), read on a Java thread.
std::string systemProperty(JNIEnv* env, const char* key, const char* fallback);

// The native object behind a wrapper: nativeHandle points to a heap std::shared_ptr<T>, so
// wrappers of one record share it and each wrapper's release frees only its own reference.
template <typename T>
std::shared_ptr<T>* holder(JNIEnv* env, jobject obj, const WrapperClass& wc) {
    if (obj == nullptr) {
        return nullptr;
    }
    return reinterpret_cast<std::shared_ptr<T>*>(
        static_cast<intptr_t>(env->GetLongField(obj, wc.handle)));
}

template <typename T>
std::shared_ptr<T> get(JNIEnv* env, jobject obj, const WrapperClass& wc) {
    std::shared_ptr<T>* h = holder<T>(env, obj, wc);
    return h != nullptr ? *h : std::shared_ptr<T>();
}

// Stores a new reference to value in obj's nativeHandle (obj's previous handle must be 0).
template <typename T>
void attach(JNIEnv* env, jobject obj, const WrapperClass& wc, std::shared_ptr<T> value) {
    env->SetLongField(obj, wc.handle,
                      static_cast<jlong>(reinterpret_cast<intptr_t>(new std::shared_ptr<T>(std::move(value)))));
}

// Frees obj's reference and zeroes the handle, so a second release does nothing.
template <typename T>
void release(JNIEnv* env, jobject obj, const WrapperClass& wc) {
    std::shared_ptr<T>* h = holder<T>(env, obj, wc);
    if (h != nullptr) {
        env->SetLongField(obj, wc.handle, 0);
        delete h;
    }
}

// obj's own class as a WrapperClass (its nativeHandle only), for native objects of classes the
// cache leaves out.
WrapperClass ownClass(JNIEnv* env, jobject obj);

// A new Java wrapper over value, or null for an empty pointer.
template <typename T>
jobject wrap(JNIEnv* env, const WrapperClass& wc, std::shared_ptr<T> value) {
    if (!value) {
        return nullptr;
    }
    jobject obj = env->NewObject(wc.cls, wc.ctor);
    if (obj != nullptr) {
        attach(env, obj, wc, std::move(value));
    }
    return obj;
}

// A new java.util.ArrayList of wrappers over values.
template <typename T>
jobject wrapList(JNIEnv* env, const WrapperClass& wc, const std::vector<std::shared_ptr<T>>& values) {
    jobject list = env->NewObject(cache.arrayList, cache.arrayListCtor);
    for (const auto& value : values) {
        jobject item = wrap(env, wc, value);
        env->CallBooleanMethod(list, cache.listAdd, item);
        env->DeleteLocalRef(item);
    }
    return list;
}

// Enum constants by ordinal (out of range gives the first) and ordinals of constants (null gives 0).
jobject enumValue(JNIEnv* env, const EnumClass& ec, int ordinal);
int ordinal(JNIEnv* env, jobject value);

// Calls a void method on obj, found by name and signature on obj's own class.
void callVoid(JNIEnv* env, jobject obj, const char* name, const char* sig, ...);

// The elements of a java.util.List as local references (caller deletes them).
std::vector<jobject> listItems(JNIEnv* env, jobject list);

// A global reference deleted when the last copy goes, on whichever thread that is.
using GlobalRef = std::shared_ptr<_jobject>;
GlobalRef globalRef(JNIEnv* env, jobject obj);

}  // namespace jni
