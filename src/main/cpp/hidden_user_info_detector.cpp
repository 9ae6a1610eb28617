// HiddenUserInfoDetector natives: finds values users keep off their profiles through the filters
// of VK's users.search (the user's name as q, the user's id looked for among the results), and
// writes them into the users' records on the main thread. users.search has no filter for life
// and people priorities, smoking or alcohol: those targets answer failed.
#include "jni_util.h"
#include "models.h"
#include "request.h"

#include <atomic>

using namespace model;
using jni::cache;

#define VKSDK(cls, name) Java_com_jalrenor_vkspy_core_vksdk_##cls##_##name

namespace {

// DetectTarget's ordinals.
enum class Target { Age, BirthMonth, BirthDate, Relation, LifeMain, PeopleMain, Smoking, Alcohol };

bool searchable(Target target) {
    return target == Target::Age || target == Target::BirthMonth || target == Target::BirthDate ||
           target == Target::Relation;
}

// The ages asked about (VK's sign-up age is 14), and VK's relation codes (users.search status).
const int kMinAge = 14, kMaxAge = 100;
const int kRelations = 8;
const char* const kSearchCount = "1000";  // users.search's largest answer

// A user to look for, copied from the record on the Java thread.
struct Person {
    jni::GlobalRef info;  // the caller's UserInfo: the key of the answer's map
    std::shared_ptr<User> record;
    int id = 0, birthMonth = 0;
    std::string name;
    bool deactivated = false;  // deleted and banned users are never in search results
};

struct Detection {
    Target target = Target::Age;
    std::vector<Person> people;
    jni::GlobalRef listener;
    std::atomic<bool> cancelled{false};
    // Main thread only: whether onComplete was called, and what was found so far.
    bool answered = false;
    std::vector<std::pair<size_t, std::shared_ptr<HiddenUserInfo>>> found;
};

// The running detection (main thread only).
std::shared_ptr<Detection> current;

struct Cancelled {};
struct Failed {};

// Whether users.search, asked for the person's name with filters, finds the person.
bool isFound(const Detection& detection, const vk::Api& api, const Person& person, vk::Params filters) {
    if (detection.cancelled) {
        throw Cancelled();
    }
    filters.push_back({"q", person.name});
    filters.push_back({"count", kSearchCount});
    vk::Result result = api.call("users.search", filters);
    if (!result.ok()) {
        throw Failed();
    }
    for (const vk::json& item : items(result.response)) {
        if (intField(item, "id") == person.id) {
            return true;
        }
    }
    return false;
}

// The age by halving [age_from, age_to] while the person stays found; 0 when never found.
int findAge(const Detection& d, const vk::Api& api, const Person& p) {
    auto ages = [](int from, int to) -> vk::Params {
        return {{"age_from", std::to_string(from)}, {"age_to", std::to_string(to)}};
    };
    int from = kMinAge, to = kMaxAge;
    if (!isFound(d, api, p, ages(from, to))) {
        return 0;
    }
    while (from < to) {
        int middle = (from + to) / 2;
        if (isFound(d, api, p, ages(from, middle))) {
            to = middle;
        } else {
            from = middle + 1;
        }
    }
    return from;
}

// The first of values 1..count for which the person is found with the filters it gives; 0 if none.
template <typename Filters>
int findValue(const Detection& d, const vk::Api& api, const Person& p, int count, Filters filters) {
    for (int value = 1; value <= count; value++) {
        if (isFound(d, api, p, filters(value))) {
            return value;
        }
    }
    return 0;
}

int findMonth(const Detection& d, const vk::Api& api, const Person& p) {
    return findValue(d, api, p, 12, [](int month) -> vk::Params {
        return {{"birth_month", std::to_string(month)}};
    });
}

int findDay(const Detection& d, const vk::Api& api, const Person& p, int month) {
    static const int kDays[] = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    return findValue(d, api, p, kDays[month - 1], [month](int day) -> vk::Params {
        return {{"birth_month", std::to_string(month)}, {"birth_day", std::to_string(day)}};
    });
}

int findRelation(const Detection& d, const vk::Api& api, const Person& p) {
    return findValue(d, api, p, kRelations, [](int relation) -> vk::Params {
        return {{"status", std::to_string(relation)}};
    });
}

// What the search tells of one person for the detection's target.
HiddenUserInfo detect(const Detection& d, const vk::Api& api, const Person& p) {
    HiddenUserInfo info;
    if (p.deactivated) {
        return info;
    }
    switch (d.target) {
        case Target::Age:
            info.age = findAge(d, api, p);
            break;
        case Target::BirthMonth:
            info.birthMonth = findMonth(d, api, p);
            break;
        case Target::BirthDate:
            info.birthMonth = p.birthMonth != 0 ? p.birthMonth : findMonth(d, api, p);
            if (info.birthMonth != 0) {
                info.birthDay = findDay(d, api, p, info.birthMonth);
            }
            break;
        case Target::Relation:
            info.relation = findRelation(d, api, p);
            break;
        default:
            break;
    }
    return info;
}

bool isEmpty(const HiddenUserInfo& info) {
    return info.age == 0 && info.birthDay == 0 && info.birthMonth == 0 && info.relation == 0;
}

// Writes found values into the shared record (main thread), so every UserInfo of the user shows them.
void write(User& user, const HiddenUserInfo& info) {
    if (info.age != 0) {
        user.age = info.age;
    }
    if (info.birthMonth != 0) {
        user.birthMonth = info.birthMonth;
    }
    if (info.birthDay != 0) {
        user.birthDay = info.birthDay;
    }
    if (info.relation != 0) {
        user.relation = info.relation;
    }
}

// The one onComplete: a map from each caller's UserInfo with found values to those values.
void answer(JNIEnv* env, Detection& d, bool canceled, bool failed) {
    if (d.answered) {
        return;
    }
    d.answered = true;
    if (current.get() == &d) {
        current.reset();
    }
    jobject map = env->NewObject(cache.hashMap, cache.hashMapCtor);
    for (const auto& entry : d.found) {
        jobject value = jni::wrap(env, cache.hiddenUserInfo, entry.second);
        env->DeleteLocalRef(env->CallObjectMethod(map, cache.mapPut, d.people[entry.first].info.get(), value));
        env->DeleteLocalRef(value);
    }
    jni::callVoid(env, d.listener.get(), "onComplete", "(Ljava/util/Map;ZZ)V", map, static_cast<jboolean>(canceled),
                  static_cast<jboolean>(failed));
    env->DeleteLocalRef(map);
}

void postAnswer(std::shared_ptr<Detection> d, bool canceled, bool failed) {
    tasks::postToMain([d, canceled, failed](JNIEnv* env) { answer(env, *d, canceled, failed); });
}

// One person after another; after each, the values found are written and progress reported.
void run(std::shared_ptr<Detection> d, vk::Api api) {
    bool failed = false;
    try {
        for (size_t i = 0; i < d->people.size(); i++) {
            HiddenUserInfo info = detect(*d, api, d->people[i]);
            float progress = static_cast<float>(i + 1) / static_cast<float>(d->people.size());
            tasks::postToMain([d, i, info, progress](JNIEnv* env) {
                if (d->cancelled || d->answered) {
                    return;
                }
                if (!isEmpty(info)) {
                    write(*d->people[i].record, info);
                    d->found.emplace_back(i, std::make_shared<HiddenUserInfo>(info));
                }
                jni::callVoid(env, d->listener.get(), "onProgress", "(F)V", static_cast<jdouble>(progress));
            });
        }
    } catch (const Cancelled&) {
        return;  // cancel has answered
    } catch (...) {
        failed = true;
    }
    postAnswer(d, false, failed);
}

// Stops the running detection; its listener hears onComplete(found so far, canceled) and nothing more.
void cancelCurrent() {
    if (current) {
        current->cancelled = true;
        postAnswer(current, true, false);
        current.reset();
    }
}

}  // namespace

extern "C" {

// One detection runs at a time: a new one cancels the one before.
JNIEXPORT void JNICALL VKSDK(HiddenUserInfoDetector, detectValues)(JNIEnv* env, jclass, jobject users, jobject target,
                                                                   jobject listener) {
    if (!jni::ready(env)) {
        return;
    }
    cancelCurrent();
    auto d = std::make_shared<Detection>();
    d->target = static_cast<Target>(jni::ordinal(env, target));
    d->listener = jni::globalRef(env, listener);
    if (!searchable(d->target)) {
        postAnswer(d, false, true);
        return;
    }
    for (jobject item : jni::listItems(env, users)) {
        if (auto record = jni::get<User>(env, item, cache.userInfo)) {
            Person person;
            person.info = jni::globalRef(env, item);
            person.record = record;
            person.id = record->id;
            person.birthMonth = record->birthMonth;
            person.name = record->firstName + " " + record->lastName;
            person.deactivated = !record->deactivated.empty();
            d->people.push_back(std::move(person));
        }
        env->DeleteLocalRef(item);
    }
    current = d;
    vk::Api api = vk::Api::capture(env);
    tasks::runDetached([d, api] { run(d, api); });
}

JNIEXPORT void JNICALL VKSDK(HiddenUserInfoDetector, cancel)(JNIEnv*, jclass) {
    cancelCurrent();
}

}  // extern "C"
