// One listener request: work on an API thread, one answer on the main thread.
#pragma once

#include "jni_util.h"
#include "models.h"
#include "tasks.h"
#include "vk_api.h"

#include <functional>

namespace request {

// Calls the listener on the main thread with the results it captured.
using Delivery = std::function<void(JNIEnv*, jobject listener)>;

// Runs work with api on an API thread, then posts its delivery; when work returns none or throws,
// fail is posted instead. Either way the listener is answered exactly once, on the main thread.
void run(JNIEnv* env, jobject listener, vk::Api api, std::function<Delivery(const vk::Api&)> work,
         Delivery fail);

// users.get for many ids (batched), in the order VK answers; false on any error.
bool loadUsers(const vk::Api& api, const std::vector<int>& ids, const char* fields,
               std::vector<std::shared_ptr<model::User>>& users);

// Every page of a method answering {count, items}, pageSize items a call; false on any error.
bool loadAll(const vk::Api& api, const std::string& method, vk::Params params, int pageSize,
             std::vector<vk::json>& items);

}  // namespace request
