// HTTP over libcurl, one reusable handle per thread.
#pragma once

#include <string>

namespace http {

struct Response {
    bool ok = false;  // the server answered with a 2xx status
    long status = 0;  // 0 when the server could not be reached
    std::string body;
};

Response get(const std::string& url);
// A form POST (application/x-www-form-urlencoded body).
Response post(const std::string& url, const std::string& body);

std::string urlEncode(const std::string& value);

}  // namespace http
