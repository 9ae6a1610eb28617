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

}  // namespace request
