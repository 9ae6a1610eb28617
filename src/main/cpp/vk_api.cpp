#include "vk_api.h"

#include "http.h"
#include "jni_util.h"

#include <atomic>
#include <chrono>
#include <thread>

namespace vk {

namespace {

const char* const kApiVersion = "5.64";
const char* const kDefaultApiUrl = "https://api.vk.com/method/";
// Longer queries go as a POST body.
const size_t kMaxGetQuery = 1500;
const int kAttempts = 5;

std::atomic<unsigned> nextToken{0};

}  // namespace

Api Api::capture(JNIEnv* env) {
    Api api;
    api.baseUrl_ = jni::systemProperty(env, "vkspy.api.url", kDefaultApiUrl);
    jobject manager = env->CallStaticObjectMethod(jni::cache.authorizationManager, jni::cache.authGetInstance);
    jobject tokens = env->CallObjectMethod(manager, jni::cache.authGetAccessTokens);
    jobject values = env->CallObjectMethod(tokens, jni::cache.mapValues);
    auto array = static_cast<jobjectArray>(env->CallObjectMethod(values, jni::cache.collectionToArray));
    jsize count = env->GetArrayLength(array);
    for (jsize i = 0; i < count; i++) {
        auto token = static_cast<jstring>(env->GetObjectArrayElement(array, i));
        if (token != nullptr) {
            api.tokens_.push_back(jni::toStd(env, token));
        }
        env->DeleteLocalRef(token);
    }
    env->DeleteLocalRef(array);
    env->DeleteLocalRef(values);
    env->DeleteLocalRef(tokens);
    env->DeleteLocalRef(manager);
    return api;
}

Api Api::withToken(JNIEnv* env, const std::string& token) {
    Api api;
    api.baseUrl_ = jni::systemProperty(env, "vkspy.api.url", kDefaultApiUrl);
    api.tokens_.push_back(token);
    return api;
}

Result Api::call(const std::string& method, const Params& params) const {
    Result result;
    for (int attempt = 0; attempt < kAttempts; attempt++) {
        std::string query;
        for (const auto& param : params) {
            query += http::urlEncode(param.first) + "=" + http::urlEncode(param.second) + "&";
        }
        if (!tokens_.empty()) {
            query += "access_token=" + http::urlEncode(tokens_[nextToken++ % tokens_.size()]) + "&";
        }
        query += std::string("v=") + kApiVersion;

        std::string url = baseUrl_ + method;
        http::Response response = query.size() > kMaxGetQuery ? http::post(url, query)
                                                               : http::get(url + "?" + query);
        result = Result();
        json body = json::parse(response.body, nullptr, false);
        if (response.status == 0 || !body.is_object()) {
            result.networkError = true;
            return result;
        }
        if (body.contains("error")) {
            const json& error = body["error"];
            result.errorCode = error.value("error_code", -1);
            if (result.errorCode == kErrorTooManyRequests) {
                std::this_thread::sleep_for(std::chrono::milliseconds(400));
                continue;
            }
            return result;
        }
        if (!body.contains("response")) {
            result.networkError = true;
            return result;
        }
        result.response = std::move(body["response"]);
        return result;
    }
    return result;
}

}  // namespace vk
