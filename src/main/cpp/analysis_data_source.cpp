// AnalysisDataSource natives: the seven analyses of one user. An analysis runs on a thread of its
// own; its findings reach the main thread in batches, where they change the rows and the listener
// hears of each change while the rows read back are the ones it names.
#include "jni_util.h"
#include "models.h"
#include "request.h"

#include <algorithm>
#include <atomic>
#include <map>
#include <set>

using namespace model;
using jni::cache;

#define VKSDK(name) Java_com_jalrenor_vkspy_core_vksdk_AnalysisDataSource_##name

namespace {

// AnalysisType's ordinals.
enum class Type {
    WhoHidesUser,
    WhomHidesUser,
    WhomHidesUserDeep,
    WhoLikesPhotos,
    WhoLikesWallPosts,
    WhomLikesPhotos,
    WhomLikesWallPosts
};

// VK errors about one list or item (closed, deleted or banned owner, denied): it is skipped. Any
// other error, or no answer, ends the analysis with an error.
bool isItemError(const vk::Result& result) {
    static const std::set<int> kItemErrors = {7, 15, 18, 30, 200};
    return !result.networkError && kItemErrors.count(result.errorCode) != 0;
}

// A result row: a user and the photos or posts that put them there; its count is their number.
struct Row {
    std::shared_ptr<User> user;
    std::vector<std::shared_ptr<OutputData>> items;
};

// Rows stay ordered by count, descending; among equal counts the row that reached the count first
// stays first.

// Where a new row with count items goes: after every row with at least as many.
size_t insertPosition(const std::vector<Row>& rows, size_t count) {
    size_t at = 0;
    while (at < rows.size() && rows[at].items.size() >= count) {
        at++;
    }
    return at;
}

// Where the row at index goes once its count grew: above the rows before it that have fewer.
size_t raisedPosition(const std::vector<Row>& rows, size_t index) {
    size_t count = rows[index].items.size();
    size_t at = index;
    while (at > 0 && rows[at - 1].items.size() < count) {
        at--;
    }
    return at;
}

// Progress of the whole when a stage covering [from, to] of it has done `done` of `total` steps.
float stageProgress(float from, float to, size_t done, size_t total) {
    return total == 0 ? to : from + (to - from) * static_cast<float>(done) / static_cast<float>(total);
}

struct Source {
    int userId = 0;
    Type type = Type::WhoHidesUser;
    std::vector<Row> rows;  // read and changed on the main thread only
    bool started = false;   // main thread only
    std::atomic<bool> cancelled{false};
};

// A batch's finding for one user: the user, and the items found for them in this batch.
using Found = Row;

// Adds a finding to the rows, telling the listener of each change right after making it.
void apply(JNIEnv* env, Source& source, jobject listener, Found found) {
    std::vector<Row>& rows = source.rows;
    auto row = std::find_if(rows.begin(), rows.end(), [&](const Row& r) { return r.user->id == found.user->id; });
    if (row == rows.end()) {
        size_t at = insertPosition(rows, found.items.size());
        rows.insert(rows.begin() + at, std::move(found));
        jni::callVoid(env, listener, "onInserted", "(I)V", static_cast<jint>(at));
        return;
    }
    size_t from = row - rows.begin();
    row->items.insert(row->items.end(), found.items.begin(), found.items.end());
    jni::callVoid(env, listener, "onUpdated", "(I)V", static_cast<jint>(from));
    size_t to = raisedPosition(rows, from);
    if (to != from && !env->ExceptionCheck()) {
        std::rotate(rows.begin() + to, rows.begin() + from, rows.begin() + from + 1);
        jni::callVoid(env, listener, "onMoved", "(II)V", static_cast<jint>(from), static_cast<jint>(to));
    }
}

struct Cancelled {};
struct Failed {};

// One analysis run: its API calls on the run's thread, its findings posted to the main thread.
// After cancelAnalyze (or release) the run stops and the listener hears nothing more.
class Run {
public:
    Run(std::shared_ptr<Source> source, vk::Api api, jni::GlobalRef listener)
        : source_(std::move(source)), api_(std::move(api)), listener_(std::move(listener)) {}

    int target() const { return source_->userId; }
    Type type() const { return source_->type; }

    // One call: throws Cancelled once the run is cancelled, Failed unless VK answered or gave an
    // item error (see isItemError), which the caller skips.
    vk::Result call(const std::string& method, const vk::Params& params) const {
        if (source_->cancelled) {
            throw Cancelled();
        }
        vk::Result result = api_.call(method, params);
        if (source_->cancelled) {
            throw Cancelled();
        }
        if (!result.ok() && !isItemError(result)) {
            throw Failed();
        }
        return result;
    }

    // The target's friends with their row fields.
    std::vector<std::shared_ptr<User>> friends() const {
        std::vector<vk::json> items;
        if (!request::loadFriends(*this, target(), kListFields, items)) {
            throw Failed();
        }
        return parseAll(items, parseUser);
    }

    // Profiles for rows (users.get).
    std::vector<std::shared_ptr<User>> users(const std::vector<int>& ids) const {
        std::vector<std::shared_ptr<User>> users;
        if (!request::loadUsers(*this, ids, kListFields, users)) {
            throw Failed();
        }
        return users;
    }

    // Posts a batch (bracketed by onBeginTransaction / onEndTransaction when not empty) and the
    // progress after it.
    void post(std::vector<Found> batch, float progress) const {
        auto source = source_;
        auto listener = listener_;
        tasks::postToMain([source, listener, batch = std::move(batch), progress](JNIEnv* env) mutable {
            if (source->cancelled) {
                return;
            }
            jobject target = listener.get();
            if (!batch.empty()) {
                jni::callVoid(env, target, "onBeginTransaction", "()V");
                for (Found& found : batch) {
                    if (env->ExceptionCheck()) {
                        return;  // a listener exception leaves through MainThreadTask.run
                    }
                    apply(env, *source, target, std::move(found));
                }
                if (env->ExceptionCheck()) {
                    return;
                }
                jni::callVoid(env, target, "onEndTransaction", "()V");
            }
            if (!env->ExceptionCheck()) {
                jni::callVoid(env, target, "onProgressChanged", "(F)V", static_cast<jdouble>(progress));
            }
        });
    }

    // The one onCompleted, after full progress when the run succeeded.
    void complete(bool error) const {
        auto source = source_;
        auto listener = listener_;
        tasks::postToMain([source, listener, error](JNIEnv* env) {
            if (source->cancelled) {
                return;
            }
            if (!error) {
                jni::callVoid(env, listener.get(), "onProgressChanged", "(F)V", 1.0);
            }
            if (!env->ExceptionCheck()) {
                jni::callVoid(env, listener.get(), "onCompleted", "(Z)V", static_cast<jboolean>(error));
            }
        });
    }

private:
    std::shared_ptr<Source> source_;
    vk::Api api_;
    jni::GlobalRef listener_;
};

bool contains(const std::vector<int>& ids, int id) {
    return std::find(ids.begin(), ids.end(), id) != ids.end();
}

// WhoHidesUser: friends of the target (in the target's friends.get) whose own friends.get lacks
// the target. Friends whose list is closed are skipped.
void whoHidesUser(const Run& run) {
    std::vector<std::shared_ptr<User>> friends = run.friends();
    for (size_t i = 0; i < friends.size(); i++) {
        std::vector<int> theirs;
        std::vector<Found> batch;
        if (request::friendIds(run, friends[i]->id, theirs) && !contains(theirs, run.target())) {
            batch.push_back({friends[i], {}});
        }
        run.post(std::move(batch), stageProgress(0, 1, i + 1, friends.size()));
    }
}

// Reads each candidate's friends.get: a candidate listing the target is one the target hides
// (candidates never include the target's listed friends). With next, the candidates' friends not
// yet seen are gathered as the next ring of candidates.
void checkCandidates(const Run& run, const std::vector<int>& candidates, float from, float to,
                     std::set<int>& seen, std::vector<int>* next) {
    for (size_t i = 0; i < candidates.size(); i++) {
        std::vector<int> theirs;
        std::vector<Found> batch;
        if (request::friendIds(run, candidates[i], theirs)) {
            if (contains(theirs, run.target())) {
                for (const auto& user : run.users({candidates[i]})) {
                    batch.push_back({user, {}});
                }
            }
            for (int id : theirs) {
                if (next != nullptr && seen.insert(id).second) {
                    next->push_back(id);
                }
            }
        }
        run.post(std::move(batch), stageProgress(from, to, i + 1, candidates.size()));
    }
}

// WhomHidesUser: users who list the target while the target's friends.get lacks them. Candidates
// are the friends of the target's friends; the deep form also checks the friends of those
// candidates. Shares of the progress bar: reading the friends' lists is the short first stage.
void whomHidesUser(const Run& run, bool deep) {
    const float kFriendsStage = deep ? 0.05f : 0.1f;
    const float kRingStage = deep ? 0.25f : 1.0f;

    std::vector<int> friends;
    if (!request::friendIds(run, run.target(), friends)) {
        throw Failed();
    }
    std::set<int> seen(friends.begin(), friends.end());
    seen.insert(run.target());

    std::vector<int> candidates;
    for (size_t i = 0; i < friends.size(); i++) {
        std::vector<int> theirs;
        if (request::friendIds(run, friends[i], theirs)) {
            for (int id : theirs) {
                if (seen.insert(id).second) {
                    candidates.push_back(id);
                }
            }
        }
        run.post({}, stageProgress(0, kFriendsStage, i + 1, friends.size()));
    }

    std::vector<int> outer;
    checkCandidates(run, candidates, kFriendsStage, kRingStage, seen, deep ? &outer : nullptr);
    if (deep) {
        checkCandidates(run, outer, kRingStage, 1, seen, nullptr);
    }
}

const char* likeType(bool photos) {
    return photos ? "photo" : "post";
}

std::shared_ptr<OutputData> itemOf(bool photos, int ownerId, int id) {
    auto item = std::make_shared<OutputData>();
    (photos ? item->photoOwnerId : item->postOwnerId) = ownerId;
    (photos ? item->photoId : item->postId) = id;
    return item;
}

// Ids of an owner's photos (photos.getAll) or wall posts (wall.get) that have likes; false when
// they are closed.
bool likedItems(const Run& run, bool photos, int ownerId, std::vector<int>& ids) {
    std::vector<vk::json> items;
    std::string owner = std::to_string(ownerId);
    bool open = photos ? request::loadAll(run, "photos.getAll", {{"owner_id", owner}, {"extended", "1"}}, 200, items)
                       : request::loadAll(run, "wall.get", {{"owner_id", owner}}, 100, items);
    if (!open) {
        return false;
    }
    for (const vk::json& item : items) {
        if (intField(item.value("likes", vk::json::object()), "count", 1) > 0) {
            ids.push_back(intField(item, "id"));
        }
    }
    return true;
}

// WhoLikesPhotos / WhoLikesWallPosts: likes.getList of each of the target's photos or posts; a
// row per liker (the target left out) with the items they liked.
void whoLikes(const Run& run, bool photos) {
    std::vector<int> ids;
    if (!likedItems(run, photos, run.target(), ids)) {
        throw Failed();
    }
    std::map<int, std::shared_ptr<User>> profiles;
    for (size_t i = 0; i < ids.size(); i++) {
        std::vector<vk::json> likes;
        std::vector<Found> batch;
        if (request::loadAll(run, "likes.getList", {{"type", likeType(photos)},
                                          {"owner_id", std::to_string(run.target())},
                                          {"item_id", std::to_string(ids[i])}}, 1000, likes)) {
            std::vector<int> likers, unknown;
            for (const vk::json& like : likes) {
                int id = idOf(like);
                if (id > 0 && id != run.target()) {
                    likers.push_back(id);
                    if (profiles.count(id) == 0) {
                        unknown.push_back(id);
                    }
                }
            }
            for (const auto& user : run.users(unknown)) {
                profiles[user->id] = user;
            }
            for (int id : likers) {
                auto profile = profiles.find(id);
                if (profile != profiles.end()) {
                    batch.push_back({profile->second, {itemOf(photos, run.target(), ids[i])}});
                }
            }
        }
        run.post(std::move(batch), stageProgress(0, 1, i + 1, ids.size()));
    }
}

// WhomLikesPhotos / WhomLikesWallPosts: each of the target's friends' photos or posts, asked with
// likes.isLiked whether the target liked it; a row per friend with the items the target liked.
void whomLikes(const Run& run, bool photos) {
    std::vector<std::shared_ptr<User>> friends = run.friends();
    for (size_t i = 0; i < friends.size(); i++) {
        Found found{friends[i], {}};
        std::vector<int> ids;
        if (likedItems(run, photos, friends[i]->id, ids)) {
            for (int id : ids) {
                vk::Result result = run.call("likes.isLiked", {{"user_id", std::to_string(run.target())},
                                                               {"type", likeType(photos)},
                                                               {"owner_id", std::to_string(friends[i]->id)},
                                                               {"item_id", std::to_string(id)}});
                if (result.ok() && intField(result.response, "liked") == 1) {
                    found.items.push_back(itemOf(photos, friends[i]->id, id));
                }
            }
        }
        std::vector<Found> batch;
        if (!found.items.empty()) {
            batch.push_back(std::move(found));
        }
        run.post(std::move(batch), stageProgress(0, 1, i + 1, friends.size()));
    }
}

void execute(const Run& run) {
    try {
        switch (run.type()) {
            case Type::WhoHidesUser:
                whoHidesUser(run);
                break;
            case Type::WhomHidesUser:
                whomHidesUser(run, false);
                break;
            case Type::WhomHidesUserDeep:
                whomHidesUser(run, true);
                break;
            case Type::WhoLikesPhotos:
                whoLikes(run, true);
                break;
            case Type::WhoLikesWallPosts:
                whoLikes(run, false);
                break;
            case Type::WhomLikesPhotos:
                whomLikes(run, true);
                break;
            case Type::WhomLikesWallPosts:
                whomLikes(run, false);
                break;
        }
        run.complete(false);
    } catch (const Cancelled&) {
    } catch (...) {
        run.complete(true);
    }
}

// nativeHandle of an AnalysisDataSource: a heap std::shared_ptr<Source>, as the value wrappers'.
std::shared_ptr<Source> sourceOf(JNIEnv* env, jobject obj) {
    return jni::get<Source>(env, obj, jni::ownClass(env, obj));
}

// The row at index, or null when there is none. obj's nativeHandle keeps the source alive, and
// rows change on the main thread only, so the row stays valid for the rest of the call.
const Row* rowAt(JNIEnv* env, jobject obj, jint index) {
    std::shared_ptr<Source> source = sourceOf(env, obj);
    if (!source || index < 0 || static_cast<size_t>(index) >= source->rows.size()) {
        return nullptr;
    }
    return &source->rows[index];
}

}  // namespace

extern "C" {

JNIEXPORT void JNICALL VKSDK(create)(JNIEnv* env, jobject obj, jint userId, jobject type) {
    if (!jni::ready(env)) {
        return;
    }
    auto source = std::make_shared<Source>();
    source->userId = userId;
    source->type = static_cast<Type>(jni::ordinal(env, type));
    jni::attach(env, obj, jni::ownClass(env, obj), source);
}

JNIEXPORT void JNICALL VKSDK(release)(JNIEnv* env, jobject obj) {
    if (std::shared_ptr<Source> source = sourceOf(env, obj)) {
        source->cancelled = true;
    }
    jni::release<Source>(env, obj, jni::ownClass(env, obj));
}

JNIEXPORT jobject JNICALL VKSDK(getUserInfo)(JNIEnv* env, jobject obj, jint index) {
    const Row* row = rowAt(env, obj, index);
    return row ? jni::wrap(env, cache.userInfo, row->user) : nullptr;
}

JNIEXPORT jint JNICALL VKSDK(getOutputDataCount)(JNIEnv* env, jobject obj, jint index) {
    const Row* row = rowAt(env, obj, index);
    return row ? static_cast<jint>(row->items.size()) : 0;
}

JNIEXPORT jobject JNICALL VKSDK(getOutputDatasAtIndex)(JNIEnv* env, jobject obj, jint index) {
    const Row* row = rowAt(env, obj, index);
    return row ? jni::wrapList(env, cache.outputData, row->items) : nullptr;
}

// Starts the analysis once per data source; later calls do nothing.
JNIEXPORT void JNICALL VKSDK(startAnalyze)(JNIEnv* env, jobject obj, jobject listener) {
    if (!jni::ready(env)) {
        return;
    }
    std::shared_ptr<Source> source = sourceOf(env, obj);
    if (!source || source->started) {
        return;
    }
    source->started = true;
    Run run(source, vk::Api::capture(env), jni::globalRef(env, listener));
    tasks::runDetached([run] { execute(run); });
}

JNIEXPORT void JNICALL VKSDK(cancelAnalyze)(JNIEnv* env, jobject obj) {
    if (std::shared_ptr<Source> source = sourceOf(env, obj)) {
        source->cancelled = true;
    }
}

}  // extern "C"
