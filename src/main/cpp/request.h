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

// Every page of a method answering {count, items}, pageSize items a call through caller (anything
// with vk::Api's call); false when a call does not answer.
template <typename Caller>
bool loadAll(const Caller& caller, const std::string& method, vk::Params params, int pageSize,
             std::vector<vk::json>& items) {
    params.push_back({"count", std::to_string(pageSize)});
    params.push_back({"offset", "0"});
    for (;;) {
        params.back().second = std::to_string(items.size());
        vk::Result result = caller.call(method, params);
        if (!result.ok()) {
            return false;
        }
        const vk::json& page = model::items(result.response);
        items.insert(items.end(), page.begin(), page.end());
        int total = model::intField(result.response, "count", static_cast<int>(items.size()));
        if (page.empty() || static_cast<int>(items.size()) >= total) {
            return true;
        }
    }
}

// users.get for many ids (batched) through caller, in the order VK answers; false on any error.
template <typename Caller>
bool loadUsers(const Caller& caller, const std::vector<int>& ids, const char* fields,
               std::vector<std::shared_ptr<model::User>>& users) {
    for (const auto& batch : vk::batches(ids, 500)) {
        vk::Result result = caller.call("users.get", {{"user_ids", vk::join(batch)}, {"fields", fields}});
        if (!result.ok()) {
            return false;
        }
        auto page = model::parseAll(model::items(result.response), model::parseUser);
        users.insert(users.end(), page.begin(), page.end());
    }
    return true;
}

// A user's whole friends.get through caller, with the given profile fields (none when null);
// false when a call does not answer.
template <typename Caller>
bool loadFriends(const Caller& caller, int userId, const char* fields, std::vector<vk::json>& items) {
    vk::Params params{{"user_id", std::to_string(userId)}};
    if (fields != nullptr) {
        params.push_back({"fields", fields});
    }
    return loadAll(caller, "friends.get", std::move(params), 5000, items);
}

// The ids in a user's friends.get through caller; false when a call does not answer.
template <typename Caller>
bool friendIds(const Caller& caller, int userId, std::vector<int>& ids) {
    std::vector<vk::json> items;
    if (!loadFriends(caller, userId, nullptr, items)) {
        return false;
    }
    for (const vk::json& item : items) {
        ids.push_back(model::idOf(item));
    }
    return true;
}

}  // namespace request
