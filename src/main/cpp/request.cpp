#include "request.h"

namespace request {

void run(JNIEnv* env, jobject listener, vk::Api api, std::function<Delivery(const vk::Api&)> work,
         Delivery fail) {
    jni::GlobalRef ref = jni::globalRef(env, listener);
    tasks::runApi([api = std::move(api), ref, work = std::move(work), fail = std::move(fail)] {
        Delivery delivery;
        try {
            delivery = work(api);
        } catch (const std::exception&) {
            delivery = nullptr;
        }
        if (!delivery) {
            delivery = fail;
        }
        tasks::postToMain([ref, delivery](JNIEnv* env) {
            if (ref) {
                delivery(env, ref.get());
            }
        });
    });
}

bool loadUsers(const vk::Api& api, const std::vector<int>& ids, const char* fields,
               std::vector<std::shared_ptr<model::User>>& users) {
    const size_t kBatch = 500;
    for (size_t start = 0; start < ids.size(); start += kBatch) {
        std::vector<int> batch(ids.begin() + start, ids.begin() + std::min(ids.size(), start + kBatch));
        vk::Result result = api.call("users.get", {{"user_ids", vk::join(batch)}, {"fields", fields}});
        if (!result.ok()) {
            return false;
        }
        for (const vk::json& item : model::items(result.response)) {
            users.push_back(model::parseUser(item));
        }
    }
    return true;
}

bool loadAll(const vk::Api& api, const std::string& method, vk::Params params, int pageSize,
             std::vector<vk::json>& items) {
    params.push_back({"count", std::to_string(pageSize)});
    params.push_back({"offset", "0"});
    for (;;) {
        params.back().second = std::to_string(items.size());
        vk::Result result = api.call(method, params);
        if (!result.ok()) {
            return false;
        }
        const vk::json& page = model::items(result.response);
        for (const vk::json& item : page) {
            items.push_back(item);
        }
        int total = model::intField(result.response, "count", static_cast<int>(items.size()));
        if (page.empty() || static_cast<int>(items.size()) >= total) {
            return true;
        }
    }
}

}  // namespace request
