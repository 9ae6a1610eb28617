// The records behind the Java wrappers, and their parsing from VK's JSON (API v5.64).
#pragma once

#include <nlohmann/json.hpp>

#include <cstdint>
#include <map>
#include <memory>
#include <string>
#include <vector>

namespace model {

using json = nlohmann::json;

struct Country {
    int id = 0;
    std::string title;
};

struct City {
    int id = 0;
    std::string title, area, region;
    bool important = false;
};

struct Group {
    int id = 0;  // positive; its wall's owner id is -id
    std::string name, photoUrl;
};

// An image address with the image's size in pixels.
struct PhotoUrl {
    std::string url;
    int width = 0, height = 0;
};

struct Photo {
    std::vector<PhotoUrl> sizes;

    // The smallest size whose longer side reaches targetSide, else the largest; null when none.
    std::shared_ptr<PhotoUrl> sizeFor(int targetSide) const;
};

// Enum fields hold VK's codes, which are the Java enums' ordinals (0 for unset).
struct User {
    int id = 0;
    std::string firstName, lastName, photoUrl;
    int sex = 0;
    int birthDay = 0, birthMonth = 0, birthYear = 0;
    int age = 0;  // full years, from a complete bdate (or set by detection); 0 when unknown
    std::string country, city, status;
    int relation = 0;
    std::string university, faculty;
    std::string interests, books, tv, movies, music, games, quotes, activities, about;
    std::string mobilePhone, homePhone;
    int political = 0, peopleMain = 0, lifeMain = 0, smoking = 0, alcohol = 0;
    std::string religion;
    bool online = false;
    int64_t lastSeen = 0;  // seconds since the epoch
    std::string deactivated;
    int friendCount = 0, followerCount = 0, photoCount = 0;
    int registrationYear = 0, registrationMonth = 0, registrationDay = 0;  // from the FOAF page, profile load only
    std::string screenName;
};

enum class PostType { User, Group, Unknown };  // the Java PostType's ordinals

struct Post {
    PostType type = PostType::Unknown;
    std::shared_ptr<User> user;
    std::shared_ptr<Group> group;
    int64_t date = 0;  // seconds since the epoch
    std::string text;
    std::shared_ptr<PhotoUrl> photo;  // first photo attachment
    std::shared_ptr<Post> repost;
    int likeCount = 0, commentCount = 0, repostCount = 0;
};

// An analysis row's item: a photo or a post (the other pair stays 0).
struct OutputData {
    int photoOwnerId = 0, photoId = 0;
    int postOwnerId = 0, postId = 0;
};

// Values the hidden-value detection found for one user (0 where it found none).
struct HiddenUserInfo {
    int age = 0, birthDay = 0, birthMonth = 0, relation = 0;
};

struct SearchOptions {
    std::shared_ptr<Country> country;
    std::shared_ptr<City> city;
    int sex = 0, relation = 0, minAge = 0, maxAge = 0;
};

// Tolerant field readers: missing, null or mistyped fields give the default.
int intField(const json& j, const char* key, int fallback = 0);
std::string stringField(const json& j, const char* key);
// An id list's element: a number, or an object (fields asked for) with its "id".
int idOf(const json& item);

std::shared_ptr<User> parseUser(const json& j);
std::shared_ptr<Country> parseCountry(const json& j);
std::shared_ptr<City> parseCity(const json& j);
std::shared_ptr<Group> parseGroup(const json& j);
std::shared_ptr<Photo> parsePhoto(const json& j);

// Authors of posts: wall.get / wall.getById with extended=1 give them as profiles and groups.
struct Authors {
    std::map<int, std::shared_ptr<User>> users;
    std::map<int, std::shared_ptr<Group>> groups;

    void add(const json& answer);  // reads answer["profiles"] and answer["groups"]
};
// withRepost false leaves copy_history unread, so a repost's own history is not parsed.
std::shared_ptr<Post> parsePost(const json& j, const Authors& authors, bool withRepost = true);

// Items of a list answer: an array, or an object's "items".
const json& items(const json& answer);

// One record per element of list (a JSON array or a std::vector<json>), made by parse.
template <typename List, typename Parse>
auto parseAll(const List& list, Parse parse) {
    std::vector<decltype(parse(json()))> records;
    for (const json& item : list) {
        records.push_back(parse(item));
    }
    return records;
}

// Field lists for users.get and the methods that take fields.
extern const char* const kProfileFields;   // everything UserInfo has
extern const char* const kListFields;      // rows of user lists
extern const char* const kGroupingFields;  // rows plus what friends' grouping reads

}  // namespace model
