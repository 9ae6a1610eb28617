#include "tasks.h"

#include "jni_util.h"

#include <condition_variable>
#include <deque>
#include <mutex>
#include <thread>

namespace tasks {

namespace {

class Executor {
public:
    explicit Executor(int threads) : threads_(threads) {}

    void submit(std::function<void()> work) {
        std::lock_guard<std::mutex> lock(mutex_);
        queue_.push_back(std::move(work));
        if (started_ < threads_ && idle_ == 0) {
            started_++;
            std::thread([this] { loop(); }).detach();
        }
        ready_.notify_one();
    }

private:
    void loop() {
        jni::env();  // attach once, as a daemon
        std::unique_lock<std::mutex> lock(mutex_);
        for (;;) {
            idle_++;
            ready_.wait(lock, [this] { return !queue_.empty(); });
            idle_--;
            std::function<void()> work = std::move(queue_.front());
            queue_.pop_front();
            lock.unlock();
            work();
            lock.lock();
        }
    }

    const int threads_;
    int started_ = 0;
    int idle_ = 0;
    std::mutex mutex_;
    std::condition_variable ready_;
    std::deque<std::function<void()>> queue_;
};

// Never destroyed: their threads outlive static destruction.
Executor& apiExecutor() {
    static Executor* executor = new Executor(4);
    return *executor;
}

Executor& imageExecutor() {
    static Executor* executor = new Executor(4);
    return *executor;
}

}  // namespace

void postToMain(MainThreadCall call) {
    JNIEnv* env = jni::env();
    auto* handle = new MainThreadCall(std::move(call));
    env->CallStaticVoidMethod(jni::cache.mainThreadTask, jni::cache.mainThreadTaskPost,
                              static_cast<jlong>(reinterpret_cast<intptr_t>(handle)));
    if (env->ExceptionCheck()) {
        env->ExceptionDescribe();
        env->ExceptionClear();
    }
}

void runApi(std::function<void()> work) {
    apiExecutor().submit(std::move(work));
}

void runImage(std::function<void()> work) {
    imageExecutor().submit(std::move(work));
}

void runDetached(std::function<void()> work) {
    std::thread([work = std::move(work)]() mutable {
        jni::env();
        work();
        work = nullptr;  // its global references go while the thread is still attached
        jni::vm->DetachCurrentThread();
    }).detach();
}

}  // namespace tasks

extern "C" JNIEXPORT void JNICALL
Java_com_jalrenor_vkspy_core_vksdk_MainThreadTask_run(JNIEnv* env, jclass, jlong handle) {
    std::unique_ptr<tasks::MainThreadCall> call(reinterpret_cast<tasks::MainThreadCall*>(static_cast<intptr_t>(handle)));
    (*call)(env);
}
