// VK API v5.64 calls: <api url><method>?params&access_token=..&v=5.64, answered with
// {"response": ...} or {"error": {"error_code", "error_msg"}}.
#pragma once

#include <jni.h>

#include <nlohmann/json.hpp>

#include <algorithm>
#include <string>
#include <utility>
#include <vector>

namespace vk {

using json = nlohmann::json;
using Params = std::vector<std::pair<std::string, std::string>>;

// VK's error codes the core tells apart.
const int kErrorAuthorization = 5;
const int kErrorTooManyRequests = 6;

struct Result {
    bool networkError = false;  // no answer, or an answer that is not VK's JSON
    int errorCode = 0;          // VK's error_code when it answered with an error
    json response;

    bool ok() const { return !networkError && errorCode == 0; }
};

class Api {
public:
    // The API address (system property vkspy.api.url) and AuthorizationManager's checked tokens,
    // read on a Java thread; the Api is then used on any thread.
    static Api capture(JNIEnv* env);
    // The same address with one given token only.
    static Api withToken(JNIEnv* env, const std::string& token);

    // One method call. Calls go round robin over the tokens; "too many requests" is retried.
    Result call(const std::string& method, const Params& params) const;

private:
    std::string baseUrl_;
    std::vector<std::string> tokens_;
};

// Comma-joined list, as VK takes ids.
template <typename T>
std::string join(const std::vector<T>& values) {
    std::string result;
    for (const auto& value : values) {
        if (!result.empty()) {
            result += ',';
        }
        if constexpr (std::is_same_v<T, std::string>) {
            result += value;
        } else {
            result += std::to_string(value);
        }
    }
    return result;
}

// values in consecutive slices of at most size, as VK takes ids a call.
template <typename T>
std::vector<std::vector<T>> batches(const std::vector<T>& values, size_t size) {
    std::vector<std::vector<T>> result;
    for (size_t start = 0; start < values.size(); start += size) {
        result.emplace_back(values.begin() + start, values.begin() + std::min(values.size(), start + size));
    }
    return result;
}

}  // namespace vk
