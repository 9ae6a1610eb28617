// SdkManager natives: one VK API request each, answered on the main thread.
#include "http.h"
#include "jni_util.h"
#include "models.h"
#include "request.h"

#include <cstdio>
#include <map>
#include <set>

using namespace model;
using jni::cache;
using request::Delivery;

#define SDK(name) Java_com_jalrenor_vkspy_core_vksdk_SdkManager_##name

namespace {

using Users = std::vector<std::shared_ptr<User>>;

const char* const kDefaultFoafUrl = "https://vk.com/foaf.php";

// The registration date from the user's FOAF page (<foaf url>?id=<id>), whose element
// <ya:created dc:date="YYYY-MM-DDThh:mm:ss+hh:mm"/> holds it; a page that fails or lacks it leaves 0.
void readRegistrationDate(const std::string& foafUrl, User& user) {
    http::Response page = http::get(foafUrl + "?id=" + std::to_string(user.id));
    size_t created = page.ok ? page.body.find("<ya:created") : std::string::npos;
    if (created == std::string::npos) {
        return;
    }
    size_t date = page.body.find("dc:date=\"", created);
    int year = 0, month = 0, day = 0;
    if (date < page.body.find('>', created) &&
        std::sscanf(page.body.c_str() + date + 9, "%d-%d-%d", &year, &month, &day) == 3) {
        user.registrationYear = year;
        user.registrationMonth = month;
        user.registrationDay = day;
    }
}

// The ints of a List<Integer>, read on the calling Java thread.
std::vector<int> intList(JNIEnv* env, jobject list) {
    std::vector<int> values;
    for (jobject item : jni::listItems(env, list)) {
        if (item != nullptr) {
            values.push_back(env->CallIntMethod(item, cache.integerIntValue));
        }
        env->DeleteLocalRef(item);
    }
    return values;
}

// "owner_id" "_" "id" of each PhotoId / PostId in list.
std::vector<std::string> idList(JNIEnv* env, jobject list, jmethodID owner, jmethodID id) {
    std::vector<std::string> values;
    for (jobject item : jni::listItems(env, list)) {
        if (item != nullptr) {
            values.push_back(std::to_string(env->CallIntMethod(item, owner)) + "_" +
                             std::to_string(env->CallIntMethod(item, id)));
        }
        env->DeleteLocalRef(item);
    }
    return values;
}

// Answer of a list request: (List, boolean error).
template <typename T>
Delivery listDelivery(const char* method, const jni::WrapperClass& wc, std::vector<std::shared_ptr<T>> values) {
    return [method, &wc, values](JNIEnv* env, jobject listener) {
        jobject list = jni::wrapList(env, wc, values);
        jni::callVoid(env, listener, method, "(Ljava/util/List;Z)V", list, JNI_FALSE);
    };
}

Delivery listFailure(const char* method) {
    return [method](JNIEnv* env, jobject listener) {
        jni::callVoid(env, listener, method, "(Ljava/util/List;Z)V", nullptr, JNI_TRUE);
    };
}

// Answer of a paged request: (List, int total, boolean error).
template <typename T>
Delivery pageDelivery(const char* method, const jni::WrapperClass& wc, std::vector<std::shared_ptr<T>> values,
                      int total) {
    return [method, &wc, values, total](JNIEnv* env, jobject listener) {
        jobject list = jni::wrapList(env, wc, values);
        jni::callVoid(env, listener, method, "(Ljava/util/List;IZ)V", list, total, JNI_FALSE);
    };
}

Delivery pageFailure(const char* method) {
    return [method](JNIEnv* env, jobject listener) {
        jni::callVoid(env, listener, method, "(Ljava/util/List;IZ)V", nullptr, 0, JNI_TRUE);
    };
}

// The posts of a wall.get / wall.getById answer with extended=1.
std::vector<std::shared_ptr<Post>> parsePosts(const vk::json& answer) {
    Authors authors;
    authors.add(answer);
    return parseAll(items(answer), [&authors](const vk::json& item) { return parsePost(item, authors); });
}

}  // namespace

extern "C" {

// Valid when users.get answers with the token; VK's error 5 marks it invalid. Any other failure
// (no answer, other errors such as too many requests) is a network error, which keeps the token.
JNIEXPORT void JNICALL SDK(checkAccessToken)(JNIEnv* env, jclass, jstring token, jobject listener) {
    if (!jni::ready(env)) {
        return;
    }
    auto answer = [](bool valid, bool network) -> Delivery {
        return [valid, network](JNIEnv* env, jobject listener) {
            jni::callVoid(env, listener, "onChecked", "(ZZ)V", valid, network);
        };
    };
    request::run(env, listener, vk::Api::withToken(env, jni::toStd(env, token)), [answer](const vk::Api& api) {
        vk::Result result = api.call("users.get", {});
        if (result.ok()) {
            return answer(true, false);
        }
        return result.errorCode == vk::kErrorAuthorization ? answer(false, false) : answer(false, true);
    }, answer(false, true));
}

JNIEXPORT void JNICALL SDK(loadUserInfo)(JNIEnv* env, jclass, jint userId, jobject listener) {
    if (!jni::ready(env)) {
        return;
    }
    static const char* const kSig = "(Lcom/jalrenor/vkspy/core/vksdk/UserInfo;Z)V";
    std::string foafUrl = jni::systemProperty(env, "vkspy.foaf.url", kDefaultFoafUrl);
    request::run(env, listener, vk::Api::capture(env), [userId, foafUrl](const vk::Api& api) -> Delivery {
        Users users;
        if (!request::loadUsers(api, {userId}, kProfileFields, users) || users.empty()) {
            return nullptr;
        }
        auto user = users[0];
        readRegistrationDate(foafUrl, *user);
        return [user](JNIEnv* env, jobject listener) {
            jobject info = jni::wrap(env, cache.userInfo, user);
            jni::callVoid(env, listener, "onLoadUserInfo", kSig, info, JNI_FALSE);
        };
    }, [](JNIEnv* env, jobject listener) {
        jni::callVoid(env, listener, "onLoadUserInfo", kSig, nullptr, JNI_TRUE);
    });
}

JNIEXPORT void JNICALL SDK(loadUsersInfo)(JNIEnv* env, jclass, jobject userIds, jobject listener) {
    if (!jni::ready(env)) {
        return;
    }
    std::vector<int> ids = intList(env, userIds);
    request::run(env, listener, vk::Api::capture(env), [ids](const vk::Api& api) -> Delivery {
        Users users;
        if (!request::loadUsers(api, ids, kListFields, users)) {
            return nullptr;
        }
        return listDelivery("onLoadUsersInfo", cache.userInfo, users);
    }, listFailure("onLoadUsersInfo"));
}

JNIEXPORT void JNICALL SDK(loadPostCount)(JNIEnv* env, jclass, jint ownerId, jobject listener) {
    if (!jni::ready(env)) {
        return;
    }
    auto answer = [](int count, bool error) -> Delivery {
        return [count, error](JNIEnv* env, jobject listener) {
            jni::callVoid(env, listener, "onLoadPostCount", "(IZ)V", count, error);
        };
    };
    request::run(env, listener, vk::Api::capture(env), [ownerId, answer](const vk::Api& api) -> Delivery {
        vk::Result result = api.call("wall.get", {{"owner_id", std::to_string(ownerId)}, {"count", "1"}});
        if (!result.ok()) {
            return nullptr;
        }
        return answer(intField(result.response, "count"), false);
    }, answer(0, true));
}

JNIEXPORT void JNICALL SDK(loadFriends)(JNIEnv* env, jclass, jint userId, jboolean extended, jobject listener) {
    if (!jni::ready(env)) {
        return;
    }
    const char* fields = extended ? kGroupingFields : kListFields;
    request::run(env, listener, vk::Api::capture(env), [userId, fields](const vk::Api& api) -> Delivery {
        std::vector<vk::json> items;
        if (!request::loadFriends(api, userId, fields, items)) {
            return nullptr;
        }
        return listDelivery("onLoadFriends", cache.userInfo, parseAll(items, parseUser));
    }, listFailure("onLoadFriends"));
}

// The user's friends, then friends.getMutual of the user with each of them (100 a call), then
// the profiles of everyone in the answer. Friends sharing no friend are left out.
JNIEXPORT void JNICALL SDK(loadMutualFriends)(JNIEnv* env, jclass, jint userId, jobject listener) {
    if (!jni::ready(env)) {
        return;
    }
    request::run(env, listener, vk::Api::capture(env), [userId](const vk::Api& api) -> Delivery {
        std::vector<int> friendIds;
        if (!request::friendIds(api, userId, friendIds)) {
            return nullptr;
        }

        std::vector<std::pair<int, std::vector<int>>> mutual;
        std::set<int> ids;
        for (const auto& batch : vk::batches(friendIds, 100)) {
            vk::Result result = api.call("friends.getMutual", {{"source_uid", std::to_string(userId)},
                                                               {"target_uids", vk::join(batch)}});
            if (!result.ok()) {
                return nullptr;
            }
            for (const vk::json& entry : items(result.response)) {
                std::vector<int> common;
                if (entry.is_object() && entry.contains("common_friends")) {
                    for (const vk::json& id : items(entry["common_friends"])) {
                        if (id.is_number()) {
                            common.push_back(id.get<int>());
                        }
                    }
                }
                if (!common.empty()) {
                    int friendId = intField(entry, "id");
                    ids.insert(friendId);
                    ids.insert(common.begin(), common.end());
                    mutual.emplace_back(friendId, std::move(common));
                }
            }
        }

        Users users;
        if (!request::loadUsers(api, std::vector<int>(ids.begin(), ids.end()), kListFields, users)) {
            return nullptr;
        }
        std::map<int, std::shared_ptr<User>> byId;
        for (const auto& user : users) {
            byId[user->id] = user;
        }

        return [mutual, byId](JNIEnv* env, jobject listener) {
            // One wrapper per user, shared by every list the user is in.
            std::map<int, jobject> wrappers;
            auto wrapper = [&](int id) -> jobject {
                auto it = wrappers.find(id);
                if (it != wrappers.end()) {
                    return it->second;
                }
                auto user = byId.find(id);
                jobject obj = user == byId.end() ? nullptr : jni::wrap(env, cache.userInfo, user->second);
                wrappers[id] = obj;
                return obj;
            };
            jobject map = env->NewObject(cache.hashMap, cache.hashMapCtor);
            for (const auto& entry : mutual) {
                jobject key = wrapper(entry.first);
                if (key == nullptr) {
                    continue;
                }
                jobject list = env->NewObject(cache.arrayList, cache.arrayListCtor);
                for (int id : entry.second) {
                    if (jobject value = wrapper(id)) {
                        env->CallBooleanMethod(list, cache.listAdd, value);
                    }
                }
                env->DeleteLocalRef(env->CallObjectMethod(map, cache.mapPut, key, list));
                env->DeleteLocalRef(list);
            }
            for (const auto& entry : wrappers) {
                env->DeleteLocalRef(entry.second);
            }
            jni::callVoid(env, listener, "onLoadMutualFriends", "(Ljava/util/Map;Z)V", map, JNI_FALSE);
        };
    }, [](JNIEnv* env, jobject listener) {
        jni::callVoid(env, listener, "onLoadMutualFriends", "(Ljava/util/Map;Z)V", nullptr, JNI_TRUE);
    });
}

JNIEXPORT void JNICALL SDK(loadFollowers)(JNIEnv* env, jclass, jint userId, jint offset, jint count,
                                          jobject listener) {
    if (!jni::ready(env)) {
        return;
    }
    request::run(env, listener, vk::Api::capture(env), [userId, offset, count](const vk::Api& api) -> Delivery {
        vk::Result result = api.call("users.getFollowers", {{"user_id", std::to_string(userId)},
                                                            {"offset", std::to_string(offset)},
                                                            {"count", std::to_string(count)},
                                                            {"fields", kListFields}});
        if (!result.ok()) {
            return nullptr;
        }
        return pageDelivery("onLoadFollowers", cache.userInfo, parseAll(items(result.response), parseUser),
                            intField(result.response, "count"));
    }, pageFailure("onLoadFollowers"));
}

JNIEXPORT void JNICALL SDK(loadPhotos)(JNIEnv* env, jclass, jint ownerId, jobject listener) {
    if (!jni::ready(env)) {
        return;
    }
    request::run(env, listener, vk::Api::capture(env), [ownerId](const vk::Api& api) -> Delivery {
        std::vector<vk::json> items;
        if (!request::loadAll(api, "photos.getAll", {{"owner_id", std::to_string(ownerId)}}, 200, items)) {
            return nullptr;
        }
        return listDelivery("onLoadPhotos", cache.photoInfo, parseAll(items, parsePhoto));
    }, listFailure("onLoadPhotos"));
}

JNIEXPORT void JNICALL SDK(loadPhotosByIds)(JNIEnv* env, jclass, jobject photoIds, jobject listener) {
    if (!jni::ready(env)) {
        return;
    }
    std::vector<std::string> ids = idList(env, photoIds, cache.photoIdOwner, cache.photoIdId);
    request::run(env, listener, vk::Api::capture(env), [ids](const vk::Api& api) -> Delivery {
        std::vector<std::shared_ptr<Photo>> photos;
        for (const auto& batch : vk::batches(ids, 100)) {
            vk::Result result = api.call("photos.getById", {{"photos", vk::join(batch)}});
            if (!result.ok()) {
                return nullptr;
            }
            auto page = parseAll(items(result.response), parsePhoto);
            photos.insert(photos.end(), page.begin(), page.end());
        }
        return listDelivery("onLoadPhotos", cache.photoInfo, photos);
    }, listFailure("onLoadPhotos"));
}

JNIEXPORT void JNICALL SDK(loadPostsChunk)(JNIEnv* env, jclass, jint ownerId, jint offset, jint count,
                                           jobject listener) {
    if (!jni::ready(env)) {
        return;
    }
    request::run(env, listener, vk::Api::capture(env), [ownerId, offset, count](const vk::Api& api) -> Delivery {
        vk::Result result = api.call("wall.get", {{"owner_id", std::to_string(ownerId)},
                                                  {"offset", std::to_string(offset)},
                                                  {"count", std::to_string(count)},
                                                  {"extended", "1"},
                                                  {"fields", "photo_100,sex"}});
        if (!result.ok()) {
            return nullptr;
        }
        return pageDelivery("onLoadPostsChunk", cache.postInfo, parsePosts(result.response),
                            intField(result.response, "count"));
    }, pageFailure("onLoadPostsChunk"));
}

JNIEXPORT void JNICALL SDK(loadPostsByIds)(JNIEnv* env, jclass, jobject postIds, jobject listener) {
    if (!jni::ready(env)) {
        return;
    }
    std::vector<std::string> ids = idList(env, postIds, cache.postIdOwner, cache.postIdId);
    request::run(env, listener, vk::Api::capture(env), [ids](const vk::Api& api) -> Delivery {
        std::vector<std::shared_ptr<Post>> posts;
        for (const auto& batch : vk::batches(ids, 100)) {
            vk::Result result = api.call("wall.getById", {{"posts", vk::join(batch)},
                                                          {"extended", "1"},
                                                          {"fields", "photo_100,sex"}});
            if (!result.ok()) {
                return nullptr;
            }
            auto page = parsePosts(result.response);
            posts.insert(posts.end(), page.begin(), page.end());
        }
        return listDelivery("onLoadPosts", cache.postInfo, posts);
    }, listFailure("onLoadPosts"));
}

// Every country, given twice: the list to show and the list to search in.
JNIEXPORT void JNICALL SDK(loadCountries)(JNIEnv* env, jclass, jobject listener) {
    if (!jni::ready(env)) {
        return;
    }
    static const char* const kSig = "(Ljava/util/List;Ljava/util/List;Z)V";
    request::run(env, listener, vk::Api::capture(env), [](const vk::Api& api) -> Delivery {
        vk::Result result = api.call("database.getCountries", {{"need_all", "1"}, {"count", "1000"}});
        if (!result.ok()) {
            return nullptr;
        }
        auto countries = parseAll(items(result.response), parseCountry);
        return [countries](JNIEnv* env, jobject listener) {
            jobject all = jni::wrapList(env, cache.countryInfo, countries);
            jobject search = jni::wrapList(env, cache.countryInfo, countries);
            jni::callVoid(env, listener, "onLoadCountries", kSig, all, search, JNI_FALSE);
        };
    }, [](JNIEnv* env, jobject listener) {
        jni::callVoid(env, listener, "onLoadCountries", kSig, nullptr, nullptr, JNI_TRUE);
    });
}

JNIEXPORT void JNICALL SDK(loadCities)(JNIEnv* env, jclass, jint countryId, jstring query, jobject listener) {
    if (!jni::ready(env)) {
        return;
    }
    std::string q = jni::toStd(env, query);
    request::run(env, listener, vk::Api::capture(env), [countryId, q](const vk::Api& api) -> Delivery {
        vk::Params params = {{"country_id", std::to_string(countryId)}, {"count", "100"}};
        if (!q.empty()) {
            params.push_back({"q", q});
            params.push_back({"need_all", "1"});
        }
        vk::Result result = api.call("database.getCities", params);
        if (!result.ok()) {
            return nullptr;
        }
        return listDelivery("onLoadCities", cache.cityInfo, parseAll(items(result.response), parseCity));
    }, listFailure("onLoadCities"));
}

// users.search with the options' filters; zero / None filters are not sent.
JNIEXPORT void JNICALL SDK(searchUser)(JNIEnv* env, jclass, jstring query, jobject options, jint offset, jint count,
                                       jobject listener) {
    if (!jni::ready(env)) {
        return;
    }
    vk::Params params = {{"q", jni::toStd(env, query)},
                         {"offset", std::to_string(offset)},
                         {"count", std::to_string(count)},
                         {"fields", kListFields}};
    if (auto filters = jni::get<SearchOptions>(env, options, cache.userSearchOptions)) {
        auto add = [&params](const char* key, int value) {
            if (value != 0) {
                params.push_back({key, std::to_string(value)});
            }
        };
        add("country", filters->country ? filters->country->id : 0);
        add("city", filters->city ? filters->city->id : 0);
        add("sex", filters->sex);
        add("status", filters->relation);
        add("age_from", filters->minAge);
        add("age_to", filters->maxAge);
    }
    request::run(env, listener, vk::Api::capture(env), [params](const vk::Api& api) -> Delivery {
        vk::Result result = api.call("users.search", params);
        if (!result.ok()) {
            return nullptr;
        }
        return pageDelivery("onSearchCompleted", cache.userInfo, parseAll(items(result.response), parseUser),
                            intField(result.response, "count"));
    }, pageFailure("onSearchCompleted"));
}

}  // extern "C"
