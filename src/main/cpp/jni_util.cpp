#include "jni_util.h"

#include <cstdarg>
#include <mutex>

namespace jni {

JavaVM* vm = nullptr;
Cache cache;

namespace {

const char* const kPackage = "com/jalrenor/vkspy/core/vksdk/";

std::mutex initMutex;
bool initialized = false;

jclass findClass(JNIEnv* env, const std::string& name) {
    jclass local = env->FindClass(name.c_str());
    if (local == nullptr) {
        env->ExceptionClear();
        return nullptr;
    }
    jclass global = static_cast<jclass>(env->NewGlobalRef(local));
    env->DeleteLocalRef(local);
    return global;
}

bool wrapperClass(JNIEnv* env, WrapperClass& wc, const char* name) {
    wc.cls = findClass(env, std::string(kPackage) + name);
    if (wc.cls == nullptr) {
        return false;
    }
    wc.ctor = env->GetMethodID(wc.cls, "<init>", "()V");
    wc.handle = env->GetFieldID(wc.cls, "nativeHandle", "J");
    return wc.ctor != nullptr && wc.handle != nullptr;
}

bool enumClass(JNIEnv* env, EnumClass& ec, const char* name) {
    std::string className = std::string(kPackage) + name;
    ec.cls = findClass(env, className);
    if (ec.cls == nullptr) {
        return false;
    }
    std::string sig = "()[L" + className + ";";
    jmethodID values = env->GetStaticMethodID(ec.cls, "values", sig.c_str());
    jobject array = env->CallStaticObjectMethod(ec.cls, values);
    ec.values = static_cast<jobjectArray>(env->NewGlobalRef(array));
    env->DeleteLocalRef(array);
    return true;
}

}  // namespace

bool init(JNIEnv* env) {
    std::lock_guard<std::mutex> lock(initMutex);
    if (initialized) {
        return true;
    }

    bool ok = wrapperClass(env, cache.userInfo, "UserInfo") &&
              wrapperClass(env, cache.cityInfo, "CityInfo") &&
              wrapperClass(env, cache.countryInfo, "CountryInfo") &&
              wrapperClass(env, cache.groupInfo, "GroupInfo") &&
              wrapperClass(env, cache.photoInfo, "PhotoInfo") &&
              wrapperClass(env, cache.photoUrl, "PhotoUrl") &&
              wrapperClass(env, cache.postInfo, "PostInfo") &&
              wrapperClass(env, cache.outputData, "OutputData") &&
              wrapperClass(env, cache.hiddenUserInfo, "HiddenUserInfo") &&
              wrapperClass(env, cache.userSearchOptions, "UserSearchOptions") &&
              enumClass(env, cache.sex, "Sex") &&
              enumClass(env, cache.relation, "Relation") &&
              enumClass(env, cache.political, "Political") &&
              enumClass(env, cache.peopleMain, "PeopleMain") &&
              enumClass(env, cache.lifeMain, "LifeMain") &&
              enumClass(env, cache.alcoholSmoking, "AlcoholSmoking") &&
              enumClass(env, cache.postType, "PostType");
    if (!ok) {
        return false;
    }

    cache.photoId = findClass(env, std::string(kPackage) + "PhotoId");
    cache.postId = findClass(env, std::string(kPackage) + "PostId");
    cache.authorizationManager = findClass(env, std::string(kPackage) + "AuthorizationManager");
    cache.mainThreadTask = findClass(env, std::string(kPackage) + "MainThreadTask");
    cache.bitmapFactory = findClass(env, "android/graphics/BitmapFactory");
    cache.arrayList = findClass(env, "java/util/ArrayList");
    cache.hashMap = findClass(env, "java/util/HashMap");
    cache.system = findClass(env, "java/lang/System");
    if (cache.photoId == nullptr || cache.postId == nullptr || cache.authorizationManager == nullptr ||
        cache.mainThreadTask == nullptr || cache.bitmapFactory == nullptr) {
        return false;
    }

    jclass enumCls = env->FindClass("java/lang/Enum");
    cache.enumOrdinal = env->GetMethodID(enumCls, "ordinal", "()I");
    jclass listCls = env->FindClass("java/util/List");
    cache.listAdd = env->GetMethodID(listCls, "add", "(Ljava/lang/Object;)Z");
    cache.listSize = env->GetMethodID(listCls, "size", "()I");
    cache.listGet = env->GetMethodID(listCls, "get", "(I)Ljava/lang/Object;");
    jclass mapCls = env->FindClass("java/util/Map");
    cache.mapPut = env->GetMethodID(mapCls, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    cache.mapValues = env->GetMethodID(mapCls, "values", "()Ljava/util/Collection;");
    jclass collectionCls = env->FindClass("java/util/Collection");
    cache.collectionToArray = env->GetMethodID(collectionCls, "toArray", "()[Ljava/lang/Object;");
    jclass integerCls = env->FindClass("java/lang/Integer");
    cache.integerIntValue = env->GetMethodID(integerCls, "intValue", "()I");
    cache.arrayListCtor = env->GetMethodID(cache.arrayList, "<init>", "()V");
    cache.hashMapCtor = env->GetMethodID(cache.hashMap, "<init>", "()V");

    cache.photoIdOwner = env->GetMethodID(cache.photoId, "getOwnerId", "()I");
    cache.photoIdId = env->GetMethodID(cache.photoId, "getId", "()I");
    cache.postIdOwner = env->GetMethodID(cache.postId, "getOwnerId", "()I");
    cache.postIdId = env->GetMethodID(cache.postId, "getId", "()I");

    cache.getProperty = env->GetStaticMethodID(cache.system, "getProperty",
                                               "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    cache.authGetInstance = env->GetStaticMethodID(
        cache.authorizationManager, "getInstance", "()Lcom/jalrenor/vkspy/core/vksdk/AuthorizationManager;");
    cache.authGetAccessTokens = env->GetMethodID(cache.authorizationManager, "getAccessTokens", "()Ljava/util/HashMap;");
    cache.decodeByteArray = env->GetStaticMethodID(cache.bitmapFactory, "decodeByteArray",
                                                   "([BII)Landroid/graphics/Bitmap;");
    cache.mainThreadTaskPost = env->GetStaticMethodID(cache.mainThreadTask, "post", "(J)V");

    env->DeleteLocalRef(enumCls);
    env->DeleteLocalRef(listCls);
    env->DeleteLocalRef(mapCls);
    env->DeleteLocalRef(collectionCls);
    env->DeleteLocalRef(integerCls);

    if (env->ExceptionCheck()) {
        env->ExceptionClear();
        return false;
    }
    initialized = true;
    return true;
}

bool ready(JNIEnv* env) {
    if (init(env)) {
        return true;
    }
    jclass exception = env->FindClass("java/lang/IllegalStateException");
    env->ThrowNew(exception, "vkspy: core classes not found");
    return false;
}

JNIEnv* env() {
    JNIEnv* result = nullptr;
    if (vm->GetEnv(reinterpret_cast<void**>(&result), JNI_VERSION_1_6) == JNI_EDETACHED) {
        vm->AttachCurrentThreadAsDaemon(reinterpret_cast<void**>(&result), nullptr);
    }
    return result;
}

jstring toJava(JNIEnv* env, const std::string& s) {
    std::u16string utf16;
    utf16.reserve(s.size());
    for (size_t i = 0; i < s.size();) {
        unsigned char c = s[i];
        uint32_t cp;
        int extra;
        if (c < 0x80) {
            cp = c;
            extra = 0;
        } else if ((c & 0xe0) == 0xc0) {
            cp = c & 0x1f;
            extra = 1;
        } else if ((c & 0xf0) == 0xe0) {
            cp = c & 0x0f;
            extra = 2;
        } else if ((c & 0xf8) == 0xf0) {
            cp = c & 0x07;
            extra = 3;
        } else {
            cp = 0xfffd;
            extra = 0;
        }
        i++;
        for (int k = 0; k < extra; k++, i++) {
            if (i >= s.size() || (static_cast<unsigned char>(s[i]) & 0xc0) != 0x80) {
                cp = 0xfffd;
                break;
            }
            cp = (cp << 6) | (static_cast<unsigned char>(s[i]) & 0x3f);
        }
        if (cp >= 0x10000 && cp <= 0x10ffff) {
            cp -= 0x10000;
            utf16.push_back(static_cast<char16_t>(0xd800 + (cp >> 10)));
            utf16.push_back(static_cast<char16_t>(0xdc00 + (cp & 0x3ff)));
        } else {
            utf16.push_back(static_cast<char16_t>(cp > 0x10ffff ? 0xfffd : cp));
        }
    }
    return env->NewString(reinterpret_cast<const jchar*>(utf16.data()), static_cast<jsize>(utf16.size()));
}

jstring toJavaOrNull(JNIEnv* env, const std::string& s) {
    return s.empty() ? nullptr : toJava(env, s);
}

std::string toStd(JNIEnv* env, jstring s) {
    std::string result;
    if (s == nullptr) {
        return result;
    }
    jsize length = env->GetStringLength(s);
    const jchar* chars = env->GetStringChars(s, nullptr);
    for (jsize i = 0; i < length; i++) {
        uint32_t cp = chars[i];
        if (cp >= 0xd800 && cp < 0xdc00 && i + 1 < length && chars[i + 1] >= 0xdc00 && chars[i + 1] < 0xe000) {
            cp = 0x10000 + ((cp - 0xd800) << 10) + (chars[i + 1] - 0xdc00);
            i++;
        }
        if (cp < 0x80) {
            result += static_cast<char>(cp);
        } else if (cp < 0x800) {
            result += static_cast<char>(0xc0 | (cp >> 6));
            result += static_cast<char>(0x80 | (cp & 0x3f));
        } else if (cp < 0x10000) {
            result += static_cast<char>(0xe0 | (cp >> 12));
            result += static_cast<char>(0x80 | ((cp >> 6) & 0x3f));
            result += static_cast<char>(0x80 | (cp & 0x3f));
        } else {
            result += static_cast<char>(0xf0 | (cp >> 18));
            result += static_cast<char>(0x80 | ((cp >> 12) & 0x3f));
            result += static_cast<char>(0x80 | ((cp >> 6) & 0x3f));
            result += static_cast<char>(0x80 | (cp & 0x3f));
        }
    }
    env->ReleaseStringChars(s, chars);
    return result;
}

std::string systemProperty(JNIEnv* env, const char* key, const char* fallback) {
    jstring javaKey = env->NewStringUTF(key);
    jstring javaFallback = env->NewStringUTF(fallback);
    auto value = static_cast<jstring>(
        env->CallStaticObjectMethod(cache.system, cache.getProperty, javaKey, javaFallback));
    std::string result = toStd(env, value);
    env->DeleteLocalRef(javaKey);
    env->DeleteLocalRef(javaFallback);
    env->DeleteLocalRef(value);
    return result;
}

WrapperClass ownClass(JNIEnv* env, jobject obj) {
    WrapperClass wc;
    jclass cls = env->GetObjectClass(obj);
    wc.handle = env->GetFieldID(cls, "nativeHandle", "J");
    env->DeleteLocalRef(cls);
    return wc;
}

jobject enumValue(JNIEnv* env, const EnumClass& ec, int ordinal) {
    jsize count = env->GetArrayLength(ec.values);
    if (ordinal < 0 || ordinal >= count) {
        ordinal = 0;
    }
    return env->GetObjectArrayElement(ec.values, ordinal);
}

int ordinal(JNIEnv* env, jobject value) {
    return value == nullptr ? 0 : env->CallIntMethod(value, cache.enumOrdinal);
}

void callVoid(JNIEnv* env, jobject obj, const char* name, const char* sig, ...) {
    jclass cls = env->GetObjectClass(obj);
    jmethodID method = env->GetMethodID(cls, name, sig);
    env->DeleteLocalRef(cls);
    if (method == nullptr) {
        return;  // NoSuchMethodError stays pending and reaches the caller
    }
    va_list args;
    va_start(args, sig);
    env->CallVoidMethodV(obj, method, args);
    va_end(args);
}

std::vector<jobject> listItems(JNIEnv* env, jobject list) {
    std::vector<jobject> items;
    if (list == nullptr) {
        return items;
    }
    jint size = env->CallIntMethod(list, cache.listSize);
    for (jint i = 0; i < size; i++) {
        items.push_back(env->CallObjectMethod(list, cache.listGet, i));
    }
    return items;
}

GlobalRef globalRef(JNIEnv* env, jobject obj) {
    if (obj == nullptr) {
        return GlobalRef();
    }
    return GlobalRef(env->NewGlobalRef(obj), [](jobject ref) { jni::env()->DeleteGlobalRef(ref); });
}

}  // namespace jni
