// Threads: work runs on native worker threads, results reach Java on the main thread.
#pragma once

#include <jni.h>

#include <functional>

namespace tasks {

// Runs on the main thread with its JNIEnv.
using MainThreadCall = std::function<void(JNIEnv*)>;

// Posts call to the main looper through MainThreadTask.post (MainLooperHandler.post); callable
// from any thread. The call runs exactly once and is then freed.
void postToMain(MainThreadCall call);

// Thread pools of daemon-attached native threads: API requests, and image downloads.
void runApi(std::function<void()> work);
void runImage(std::function<void()> work);

// A thread of its own, for long work (analyses) that must not hold a pool thread.
void runDetached(std::function<void()> work);

}  // namespace tasks
