// Image loaders behind PreviewManager, PhotoManager, PostAttachmentManager and GroupLogoManager:
// bytes downloaded on image threads (the last few kept in memory), decoded with BitmapFactory and
// delivered on the main thread. A cancelled request is never answered.
#include "http.h"
#include "jni_util.h"
#include "models.h"
#include "tasks.h"

#include <list>
#include <map>
#include <mutex>
#include <set>

using namespace model;
using jni::cache;

#define VKSDK(cls, name) Java_com_jalrenor_vkspy_core_vksdk_##cls##_##name

namespace {

using Bytes = std::shared_ptr<const std::string>;

class ImageLoader : public std::enable_shared_from_this<ImageLoader> {
public:
    // method is the listener's (Landroid/graphics/Bitmap;Z)V callback.
    ImageLoader(const char* method, size_t cacheSize, int targetSide = 0)
        : method_(method), cacheSize_(cacheSize), targetSide_(targetSide) {}

    int targetSide() const { return targetSide_; }

    // Starts loading url (empty: answered with null) and returns the request id.
    int load(JNIEnv* env, const std::string& url, jobject listener) {
        int id;
        {
            std::lock_guard<std::mutex> lock(mutex_);
            id = nextId_++;
            active_.insert(id);
        }
        jni::GlobalRef ref = jni::globalRef(env, listener);
        auto self = shared_from_this();
        tasks::runImage([self, id, url, ref] {
            if (!self->isActive(id)) {
                return;
            }
            Bytes bytes = url.empty() ? nullptr : self->fetch(url);
            tasks::postToMain([self, id, ref, bytes](JNIEnv* env) { self->deliver(env, id, ref.get(), bytes); });
        });
        return id;
    }

    void cancel(int id) {
        std::lock_guard<std::mutex> lock(mutex_);
        active_.erase(id);
    }

private:
    bool isActive(int id) {
        std::lock_guard<std::mutex> lock(mutex_);
        return active_.count(id) != 0;
    }

    Bytes fetch(const std::string& url) {
        {
            std::lock_guard<std::mutex> lock(mutex_);
            auto it = index_.find(url);
            if (it != index_.end()) {
                lru_.splice(lru_.begin(), lru_, it->second);
                return it->second->second;
            }
        }
        http::Response response = http::get(url);
        if (!response.ok || response.body.empty()) {
            return nullptr;
        }
        Bytes bytes = std::make_shared<const std::string>(std::move(response.body));
        std::lock_guard<std::mutex> lock(mutex_);
        if (cacheSize_ > 0 && index_.find(url) == index_.end()) {
            lru_.emplace_front(url, bytes);
            index_[url] = lru_.begin();
            if (lru_.size() > cacheSize_) {
                index_.erase(lru_.back().first);
                lru_.pop_back();
            }
        }
        return bytes;
    }

    void deliver(JNIEnv* env, int id, jobject listener, const Bytes& bytes) {
        {
            std::lock_guard<std::mutex> lock(mutex_);
            if (active_.erase(id) == 0) {
                return;  // cancelled
            }
        }
        jobject bitmap = nullptr;
        if (bytes) {
            jbyteArray array = env->NewByteArray(static_cast<jsize>(bytes->size()));
            env->SetByteArrayRegion(array, 0, static_cast<jsize>(bytes->size()),
                                    reinterpret_cast<const jbyte*>(bytes->data()));
            bitmap = env->CallStaticObjectMethod(cache.bitmapFactory, cache.decodeByteArray, array, 0,
                                                 static_cast<jint>(bytes->size()));
            if (env->ExceptionCheck()) {
                env->ExceptionClear();
                bitmap = nullptr;
            }
            env->DeleteLocalRef(array);
        }
        jni::callVoid(env, listener, method_, "(Landroid/graphics/Bitmap;Z)V", bitmap, JNI_FALSE);
    }

    const char* const method_;
    const size_t cacheSize_;
    const int targetSide_;
    std::mutex mutex_;
    int nextId_ = 1;
    std::set<int> active_;
    std::list<std::pair<std::string, Bytes>> lru_;
    std::map<std::string, std::list<std::pair<std::string, Bytes>>::iterator> index_;
};

// The loader in a manager's nativeHandle (a heap std::shared_ptr<ImageLoader>).
void create(JNIEnv* env, jobject obj, std::shared_ptr<ImageLoader> loader) {
    if (!jni::ready(env)) {
        return;
    }
    jni::attach(env, obj, jni::ownClass(env, obj), std::move(loader));
}

std::shared_ptr<ImageLoader> loaderOf(JNIEnv* env, jobject obj) {
    return jni::get<ImageLoader>(env, obj, jni::ownClass(env, obj));
}

void release(JNIEnv* env, jobject obj) {
    jni::release<ImageLoader>(env, obj, jni::ownClass(env, obj));
}

jint load(JNIEnv* env, jobject obj, const std::string& url, jobject listener) {
    auto loader = loaderOf(env, obj);
    return loader ? loader->load(env, url, listener) : 0;
}

void cancel(JNIEnv* env, jobject obj, jint id) {
    if (auto loader = loaderOf(env, obj)) {
        loader->cancel(id);
    }
}

}  // namespace

extern "C" {

JNIEXPORT void JNICALL VKSDK(PreviewManager, create)(JNIEnv* env, jobject obj) {
    create(env, obj, std::make_shared<ImageLoader>("onPreviewLoaded", 200));
}

JNIEXPORT void JNICALL VKSDK(PreviewManager, release)(JNIEnv* env, jobject obj) {
    release(env, obj);
}

JNIEXPORT jint JNICALL VKSDK(PreviewManager, loadPreview)(JNIEnv* env, jobject obj, jobject userInfo, jobject listener) {
    auto user = jni::get<User>(env, userInfo, cache.userInfo);
    return load(env, obj, user ? user->photoUrl : std::string(), listener);
}

JNIEXPORT void JNICALL VKSDK(PreviewManager, cancel)(JNIEnv* env, jobject obj, jint id) {
    cancel(env, obj, id);
}

JNIEXPORT void JNICALL VKSDK(PhotoManager, create)(JNIEnv* env, jobject obj, jint targetSide, jint cacheSize) {
    create(env, obj, std::make_shared<ImageLoader>("onPhotoLoaded", cacheSize > 0 ? cacheSize : 0, targetSide));
}

JNIEXPORT void JNICALL VKSDK(PhotoManager, release)(JNIEnv* env, jobject obj) {
    release(env, obj);
}

JNIEXPORT jint JNICALL VKSDK(PhotoManager, loadPhoto)(JNIEnv* env, jobject obj, jobject photoInfo, jobject listener) {
    auto loader = loaderOf(env, obj);
    auto photo = jni::get<Photo>(env, photoInfo, cache.photoInfo);
    std::shared_ptr<PhotoUrl> size = photo && loader ? photo->sizeFor(loader->targetSide()) : nullptr;
    return loader ? loader->load(env, size ? size->url : std::string(), listener) : 0;
}

JNIEXPORT void JNICALL VKSDK(PhotoManager, cancel)(JNIEnv* env, jobject obj, jint id) {
    cancel(env, obj, id);
}

JNIEXPORT void JNICALL VKSDK(PostAttachmentManager, create)(JNIEnv* env, jobject obj) {
    create(env, obj, std::make_shared<ImageLoader>("onPostAttachmentLoaded", 20));
}

JNIEXPORT void JNICALL VKSDK(PostAttachmentManager, release)(JNIEnv* env, jobject obj) {
    release(env, obj);
}

JNIEXPORT void JNICALL VKSDK(PostAttachmentManager, loadPostAttachment)(JNIEnv* env, jobject obj, jobject postInfo,
                                                                        jobject listener) {
    auto post = jni::get<Post>(env, postInfo, cache.postInfo);
    load(env, obj, post && post->photo ? post->photo->url : std::string(), listener);
}

JNIEXPORT void JNICALL VKSDK(GroupLogoManager, create)(JNIEnv* env, jobject obj) {
    create(env, obj, std::make_shared<ImageLoader>("onGroupLogoLoaded", 50));
}

JNIEXPORT void JNICALL VKSDK(GroupLogoManager, release)(JNIEnv* env, jobject obj) {
    release(env, obj);
}

JNIEXPORT jint JNICALL VKSDK(GroupLogoManager, loadGroupLogo)(JNIEnv* env, jobject obj, jobject groupInfo,
                                                              jobject listener) {
    auto group = jni::get<Group>(env, groupInfo, cache.groupInfo);
    return load(env, obj, group ? group->photoUrl : std::string(), listener);
}

JNIEXPORT void JNICALL VKSDK(GroupLogoManager, cancel)(JNIEnv* env, jobject obj, jint id) {
    cancel(env, obj, id);
}

}  // extern "C"
