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
    for (const auto& batch : vk::batches(ids, 500)) {
        vk::Result result = api.call("users.get", {{"user_ids", vk::join(batch)}, {"fields", fields}});
        if (!result.ok()) {
            return false;
        }
        auto page = model::parseAll(model::items(result.response), model::parseUser);
        users.insert(users.end(), page.begin(), page.end());
    }
    return true;
}

}  // namespace request
