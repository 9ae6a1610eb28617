#include "models.h"

#include <algorithm>
#include <cstdio>
#include <ctime>

namespace model {

const char* const kProfileFields =
    "photo_100,photo_200,sex,bdate,city,country,status,relation,universities,education,interests,books,"
    "tv,movies,music,games,quotes,activities,about,contacts,personal,counters,online,last_seen,screen_name";
const char* const kListFields = "photo_100,sex,bdate,city,country,online,last_seen,screen_name";
const char* const kGroupingFields =
    "photo_100,sex,bdate,city,country,online,last_seen,screen_name,relation,universities,education,personal";

namespace {

const json kEmpty = json::array();

const json* field(const json& j, const char* key) {
    if (!j.is_object()) {
        return nullptr;
    }
    auto it = j.find(key);
    return it == j.end() || it->is_null() ? nullptr : &*it;
}

// Full years on today's local date, for a birth date with a year.
int ageOn(int day, int month, int year) {
    time_t now = time(nullptr);
    struct tm today;
    localtime_r(&now, &today);
    int age = today.tm_year + 1900 - year;
    if (today.tm_mon + 1 < month || (today.tm_mon + 1 == month && today.tm_mday < day)) {
        age--;
    }
    return std::max(age, 0);
}

}  // namespace

int intField(const json& j, const char* key, int fallback) {
    const json* value = field(j, key);
    if (value == nullptr) {
        return fallback;
    }
    if (value->is_number()) {
        return value->get<int>();
    }
    if (value->is_boolean()) {
        return value->get<bool>() ? 1 : 0;
    }
    if (value->is_string()) {
        try {
            return std::stoi(value->get<std::string>());
        } catch (...) {
        }
    }
    return fallback;
}

std::string stringField(const json& j, const char* key) {
    const json* value = field(j, key);
    if (value == nullptr) {
        return std::string();
    }
    if (value->is_string()) {
        return value->get<std::string>();
    }
    if (value->is_number()) {
        return value->dump();
    }
    return std::string();
}

int idOf(const json& item) {
    return item.is_number() ? item.get<int>() : intField(item, "id");
}

const json& items(const json& answer) {
    if (answer.is_array()) {
        return answer;
    }
    const json* list = field(answer, "items");
    return list != nullptr && list->is_array() ? *list : kEmpty;
}

std::shared_ptr<User> parseUser(const json& j) {
    auto user = std::make_shared<User>();
    user->id = intField(j, "id");
    user->firstName = stringField(j, "first_name");
    user->lastName = stringField(j, "last_name");
    user->photoUrl = stringField(j, "photo_200");
    if (user->photoUrl.empty()) {
        user->photoUrl = stringField(j, "photo_100");
    }
    user->sex = intField(j, "sex");

    // bdate is "D.M" or "D.M.YYYY"
    std::string bdate = stringField(j, "bdate");
    int day = 0, month = 0, year = 0;
    if (sscanf(bdate.c_str(), "%d.%d.%d", &day, &month, &year) >= 2) {
        user->birthDay = day;
        user->birthMonth = month;
        user->birthYear = year;
        if (year > 0) {
            user->age = ageOn(day, month, year);
        }
    }

    if (const json* city = field(j, "city")) {
        user->city = stringField(*city, "title");
    }
    if (const json* country = field(j, "country")) {
        user->country = stringField(*country, "title");
    }
    user->status = stringField(j, "status");
    user->relation = intField(j, "relation");

    // The education field gives the main university; universities lists them all.
    user->university = stringField(j, "university_name");
    user->faculty = stringField(j, "faculty_name");
    if (user->university.empty()) {
        if (const json* universities = field(j, "universities")) {
            if (universities->is_array() && !universities->empty()) {
                user->university = stringField((*universities)[0], "name");
                user->faculty = stringField((*universities)[0], "faculty_name");
            }
        }
    }

    user->interests = stringField(j, "interests");
    user->books = stringField(j, "books");
    user->tv = stringField(j, "tv");
    user->movies = stringField(j, "movies");
    user->music = stringField(j, "music");
    user->games = stringField(j, "games");
    user->quotes = stringField(j, "quotes");
    user->activities = stringField(j, "activities");
    user->about = stringField(j, "about");
    user->mobilePhone = stringField(j, "mobile_phone");
    user->homePhone = stringField(j, "home_phone");

    if (const json* personal = field(j, "personal")) {
        user->political = intField(*personal, "political");
        user->peopleMain = intField(*personal, "people_main");
        user->lifeMain = intField(*personal, "life_main");
        user->smoking = intField(*personal, "smoking");
        user->alcohol = intField(*personal, "alcohol");
        user->religion = stringField(*personal, "religion");
    }

    user->online = intField(j, "online") != 0;
    if (const json* lastSeen = field(j, "last_seen")) {
        user->lastSeen = intField(*lastSeen, "time");
    }
    user->deactivated = stringField(j, "deactivated");

    if (const json* counters = field(j, "counters")) {
        user->friendCount = intField(*counters, "friends");
        user->followerCount = intField(*counters, "followers");
        user->photoCount = intField(*counters, "photos");
    }
    user->screenName = stringField(j, "screen_name");
    return user;
}

std::shared_ptr<Country> parseCountry(const json& j) {
    auto country = std::make_shared<Country>();
    country->id = intField(j, "id");
    country->title = stringField(j, "title");
    return country;
}

std::shared_ptr<City> parseCity(const json& j) {
    auto city = std::make_shared<City>();
    city->id = intField(j, "id");
    city->title = stringField(j, "title");
    city->area = stringField(j, "area");
    city->region = stringField(j, "region");
    city->important = intField(j, "important") != 0;
    return city;
}

std::shared_ptr<Group> parseGroup(const json& j) {
    auto group = std::make_shared<Group>();
    group->id = intField(j, "id");
    group->name = stringField(j, "name");
    group->photoUrl = stringField(j, "photo_100");
    if (group->photoUrl.empty()) {
        group->photoUrl = stringField(j, "photo_50");
    }
    return group;
}

std::shared_ptr<Photo> parsePhoto(const json& j) {
    auto photo = std::make_shared<Photo>();
    int width = intField(j, "width");
    int height = intField(j, "height");

    // photo_sizes=1 gives "sizes" (src, or url in later versions); otherwise photo_<side> fields,
    // each no larger than <side> on its longer edge.
    if (const json* sizes = field(j, "sizes")) {
        for (const json& size : items(*sizes)) {
            PhotoUrl url;
            url.url = stringField(size, "src");
            if (url.url.empty()) {
                url.url = stringField(size, "url");
            }
            url.width = intField(size, "width");
            url.height = intField(size, "height");
            if (!url.url.empty()) {
                photo->sizes.push_back(url);
            }
        }
    }
    if (photo->sizes.empty()) {
        for (int side : {75, 130, 604, 807, 1280, 2560}) {
            std::string url = stringField(j, ("photo_" + std::to_string(side)).c_str());
            if (url.empty()) {
                continue;
            }
            PhotoUrl size;
            size.url = url;
            if (width > 0 && height > 0) {
                double scale = std::min(1.0, static_cast<double>(side) / std::max(width, height));
                size.width = static_cast<int>(width * scale + 0.5);
                size.height = static_cast<int>(height * scale + 0.5);
            } else {
                size.width = size.height = side;
            }
            photo->sizes.push_back(size);
        }
    }
    return photo;
}

std::shared_ptr<PhotoUrl> Photo::sizeFor(int targetSide) const {
    const PhotoUrl* best = nullptr;
    const PhotoUrl* largest = nullptr;
    for (const PhotoUrl& size : sizes) {
        int side = std::max(size.width, size.height);
        if (largest == nullptr || side > std::max(largest->width, largest->height)) {
            largest = &size;
        }
        if (side >= targetSide && (best == nullptr || side < std::max(best->width, best->height))) {
            best = &size;
        }
    }
    const PhotoUrl* chosen = best != nullptr ? best : largest;
    return chosen != nullptr ? std::make_shared<PhotoUrl>(*chosen) : nullptr;
}

void Authors::add(const json& answer) {
    if (const json* profiles = field(answer, "profiles")) {
        for (const json& profile : items(*profiles)) {
            auto user = parseUser(profile);
            users[user->id] = user;
        }
    }
    if (const json* list = field(answer, "groups")) {
        for (const json& item : items(*list)) {
            auto group = parseGroup(item);
            groups[group->id] = group;
        }
    }
}

std::shared_ptr<Post> parsePost(const json& j, const Authors& authors, bool withRepost) {
    // Side of the attachment image loaded for a post.
    const int kPostPhotoSide = 604;

    auto post = std::make_shared<Post>();
    int fromId = intField(j, "from_id", intField(j, "owner_id"));
    if (fromId > 0) {
        auto it = authors.users.find(fromId);
        if (it != authors.users.end()) {
            post->type = PostType::User;
            post->user = it->second;
        }
    } else if (fromId < 0) {
        auto it = authors.groups.find(-fromId);
        if (it != authors.groups.end()) {
            post->type = PostType::Group;
            post->group = it->second;
        }
    }
    post->date = intField(j, "date");
    post->text = stringField(j, "text");

    if (const json* attachments = field(j, "attachments")) {
        for (const json& attachment : items(*attachments)) {
            const json* photo = field(attachment, "photo");
            if (stringField(attachment, "type") == "photo" && photo != nullptr) {
                post->photo = parsePhoto(*photo)->sizeFor(kPostPhotoSide);
                if (post->photo) {
                    break;
                }
            }
        }
    }

    // Only the first level of copy_history: the post this one reposts.
    if (const json* history = withRepost ? field(j, "copy_history") : nullptr) {
        const json& reposts = items(*history);
        if (!reposts.empty() && reposts[0].is_object()) {
            post->repost = parsePost(reposts[0], authors, false);
        }
    }

    if (const json* likes = field(j, "likes")) {
        post->likeCount = intField(*likes, "count");
    }
    if (const json* comments = field(j, "comments")) {
        post->commentCount = intField(*comments, "count");
    }
    if (const json* reposts = field(j, "reposts")) {
        post->repostCount = intField(*reposts, "count");
    }
    return post;
}

}  // namespace model
