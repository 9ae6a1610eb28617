// Natives of the value wrappers: getters over the shared records, and release.
#include "jni_util.h"
#include "models.h"

using namespace model;
using jni::cache;

#define VKSDK(cls, name) Java_com_jalrenor_vkspy_core_vksdk_##cls##_##name

// Defines release() and a typed accessor for one wrapper class.
#define WRAPPER(cls, type, wc)                                                    \
    static std::shared_ptr<type> cls##Of(JNIEnv* env, jobject obj) {             \
        return jni::get<type>(env, obj, cache.wc);                               \
    }                                                                            \
    extern "C" JNIEXPORT void JNICALL VKSDK(cls, release)(JNIEnv * env, jobject obj) { \
        jni::release<type>(env, obj, cache.wc);                                  \
    }

#define INT_GETTER(cls, name, expr)                                               \
    extern "C" JNIEXPORT jint JNICALL VKSDK(cls, name)(JNIEnv * env, jobject obj) { \
        auto self = cls##Of(env, obj);                                           \
        return self ? static_cast<jint>(expr) : 0;                               \
    }

// Optional profile strings: null when VK gave none or an empty one.
#define STRING_GETTER(cls, name, expr)                                            \
    extern "C" JNIEXPORT jstring JNICALL VKSDK(cls, name)(JNIEnv * env, jobject obj) { \
        auto self = cls##Of(env, obj);                                           \
        return self ? jni::toJavaOrNull(env, expr) : nullptr;                    \
    }

// Names, titles and texts are never null (callers compare and measure them): "" when absent.
#define TEXT_GETTER(cls, name, expr)                                              \
    extern "C" JNIEXPORT jstring JNICALL VKSDK(cls, name)(JNIEnv * env, jobject obj) { \
        auto self = cls##Of(env, obj);                                           \
        return jni::toJava(env, self ? expr : std::string());                    \
    }

#define ENUM_GETTER(cls, name, ec, expr)                                          \
    extern "C" JNIEXPORT jobject JNICALL VKSDK(cls, name)(JNIEnv * env, jobject obj) { \
        auto self = cls##Of(env, obj);                                           \
        return jni::enumValue(env, cache.ec, self ? static_cast<int>(expr) : 0); \
    }

// A wrapper over a shared record, or null when there is none.
#define OBJECT_GETTER(cls, name, wc, expr)                                        \
    extern "C" JNIEXPORT jobject JNICALL VKSDK(cls, name)(JNIEnv * env, jobject obj) { \
        auto self = cls##Of(env, obj);                                           \
        return self ? jni::wrap(env, cache.wc, expr) : nullptr;                  \
    }

#define SETTER(cls, name, type, statement)                                        \
    extern "C" JNIEXPORT void JNICALL VKSDK(cls, name)(JNIEnv * env, jobject obj, type value) { \
        if (auto self = cls##Of(env, obj)) {                                     \
            statement;                                                           \
        }                                                                        \
    }

WRAPPER(UserInfo, User, userInfo)
INT_GETTER(UserInfo, getUserId, self->id)
TEXT_GETTER(UserInfo, getFirstName, self->firstName)
TEXT_GETTER(UserInfo, getLastName, self->lastName)
STRING_GETTER(UserInfo, getPhotoUrl, self->photoUrl)
ENUM_GETTER(UserInfo, getSex, sex, self->sex)
INT_GETTER(UserInfo, getAge, self->age)
INT_GETTER(UserInfo, getBirthDay, self->birthDay)
INT_GETTER(UserInfo, getBirthMonth, self->birthMonth)
INT_GETTER(UserInfo, getBirthYear, self->birthYear)
STRING_GETTER(UserInfo, getCountry, self->country)
STRING_GETTER(UserInfo, getCity, self->city)
STRING_GETTER(UserInfo, getStatus, self->status)
ENUM_GETTER(UserInfo, getRelation, relation, self->relation)
STRING_GETTER(UserInfo, getUniversity, self->university)
STRING_GETTER(UserInfo, getUniversityFaculty, self->faculty)
STRING_GETTER(UserInfo, getInterests, self->interests)
STRING_GETTER(UserInfo, getBooks, self->books)
STRING_GETTER(UserInfo, getTv, self->tv)
STRING_GETTER(UserInfo, getMovies, self->movies)
STRING_GETTER(UserInfo, getMusic, self->music)
STRING_GETTER(UserInfo, getGames, self->games)
STRING_GETTER(UserInfo, getQuotes, self->quotes)
STRING_GETTER(UserInfo, getActivities, self->activities)
ENUM_GETTER(UserInfo, getAlcohol, alcoholSmoking, self->alcohol)
ENUM_GETTER(UserInfo, getPolitical, political, self->political)
ENUM_GETTER(UserInfo, getPeopleMain, peopleMain, self->peopleMain)
ENUM_GETTER(UserInfo, getSmoking, alcoholSmoking, self->smoking)
ENUM_GETTER(UserInfo, getLifeMain, lifeMain, self->lifeMain)
STRING_GETTER(UserInfo, getAbout, self->about)
STRING_GETTER(UserInfo, getMobilePhone, self->mobilePhone)
STRING_GETTER(UserInfo, getHomePhone, self->homePhone)
STRING_GETTER(UserInfo, getDeactivated, self->deactivated)
STRING_GETTER(UserInfo, getReligion, self->religion)
INT_GETTER(UserInfo, getFriendCount, self->friendCount)
INT_GETTER(UserInfo, getFollowerCount, self->followerCount)
INT_GETTER(UserInfo, getPhotoCount, self->photoCount)
INT_GETTER(UserInfo, getRegistrationYear, self->registrationYear)
INT_GETTER(UserInfo, getRegistrationMonth, self->registrationMonth)
INT_GETTER(UserInfo, getRegistrationDay, self->registrationDay)
STRING_GETTER(UserInfo, getScreenName, self->screenName)

extern "C" JNIEXPORT jboolean JNICALL VKSDK(UserInfo, isOnline)(JNIEnv* env, jobject obj) {
    auto self = UserInfoOf(env, obj);
    return self && self->online;
}

extern "C" JNIEXPORT jlong JNICALL VKSDK(UserInfo, getLastSeen)(JNIEnv* env, jobject obj) {
    auto self = UserInfoOf(env, obj);
    return self ? self->lastSeen : 0;
}

WRAPPER(CityInfo, City, cityInfo)
INT_GETTER(CityInfo, getCityId, self->id)
TEXT_GETTER(CityInfo, getTitle, self->title)
TEXT_GETTER(CityInfo, getArea, self->area)
TEXT_GETTER(CityInfo, getRegion, self->region)

extern "C" JNIEXPORT jboolean JNICALL VKSDK(CityInfo, isImportant)(JNIEnv* env, jobject obj) {
    auto self = CityInfoOf(env, obj);
    return self && self->important;
}

WRAPPER(CountryInfo, Country, countryInfo)
INT_GETTER(CountryInfo, getCountryId, self->id)
TEXT_GETTER(CountryInfo, getTitle, self->title)

WRAPPER(GroupInfo, Group, groupInfo)
INT_GETTER(GroupInfo, getGroupId, self->id)
TEXT_GETTER(GroupInfo, getName, self->name)
STRING_GETTER(GroupInfo, getPhotoUrl, self->photoUrl)

WRAPPER(PhotoInfo, Photo, photoInfo)

WRAPPER(PhotoUrl, PhotoUrl, photoUrl)
INT_GETTER(PhotoUrl, getWidth, self->width)
INT_GETTER(PhotoUrl, getHeight, self->height)

WRAPPER(PostInfo, Post, postInfo)
ENUM_GETTER(PostInfo, getPostType, postType, self->type)
TEXT_GETTER(PostInfo, getText, self->text)
INT_GETTER(PostInfo, getLikeCount, self->likeCount)
INT_GETTER(PostInfo, getCommentCount, self->commentCount)
INT_GETTER(PostInfo, getRepostCount, self->repostCount)

extern "C" JNIEXPORT jlong JNICALL VKSDK(PostInfo, getDate)(JNIEnv* env, jobject obj) {
    auto self = PostInfoOf(env, obj);
    return self ? self->date * 1000 : 0;
}

OBJECT_GETTER(PostInfo, getUserInfo, userInfo, self->user)
OBJECT_GETTER(PostInfo, getGroupInfo, groupInfo, self->group)
OBJECT_GETTER(PostInfo, getPhotoUrl, photoUrl, self->photo)
OBJECT_GETTER(PostInfo, getRepost, postInfo, self->repost)

WRAPPER(OutputData, OutputData, outputData)
INT_GETTER(OutputData, getPhotoUserId, self->photoOwnerId)
INT_GETTER(OutputData, getPhotoId, self->photoId)
INT_GETTER(OutputData, getPostUserId, self->postOwnerId)
INT_GETTER(OutputData, getPostId, self->postId)

WRAPPER(HiddenUserInfo, HiddenUserInfo, hiddenUserInfo)

// UserSearchOptions owns a fresh record from its constructor; its country and city are shared
// with the wrappers they came from.
WRAPPER(UserSearchOptions, SearchOptions, userSearchOptions)

extern "C" JNIEXPORT void JNICALL VKSDK(UserSearchOptions, create)(JNIEnv* env, jobject obj) {
    if (!jni::ready(env)) {
        return;
    }
    jni::attach(env, obj, cache.userSearchOptions, std::make_shared<SearchOptions>());
}

OBJECT_GETTER(UserSearchOptions, getCountry, countryInfo, self->country)
SETTER(UserSearchOptions, setCountry, jobject, self->country = jni::get<Country>(env, value, cache.countryInfo))
OBJECT_GETTER(UserSearchOptions, getCity, cityInfo, self->city)
SETTER(UserSearchOptions, setCity, jobject, self->city = jni::get<City>(env, value, cache.cityInfo))
ENUM_GETTER(UserSearchOptions, getSex, sex, self->sex)
SETTER(UserSearchOptions, setSex, jobject, self->sex = jni::ordinal(env, value))
ENUM_GETTER(UserSearchOptions, getRelation, relation, self->relation)
SETTER(UserSearchOptions, setRelation, jobject, self->relation = jni::ordinal(env, value))
INT_GETTER(UserSearchOptions, getMinAge, self->minAge)
SETTER(UserSearchOptions, setMinAge, jint, self->minAge = value)
INT_GETTER(UserSearchOptions, getMaxAge, self->maxAge)
SETTER(UserSearchOptions, setMaxAge, jint, self->maxAge = value)
