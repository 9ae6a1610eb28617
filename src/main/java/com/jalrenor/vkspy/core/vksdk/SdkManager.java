/*
 * Static entry points into the native VK request engine. Each method starts a request and returns
 * at once, and the result arrives later through the matching nested listener. The private
 * constructor keeps the class a namespace of native statics. Paged calls (loadFollowers,
 * loadPostsChunk, searchUser) take an offset and a count so callers fetch in pieces, and their
 * listeners report a total that tells when to stop.
 */
package com.jalrenor.vkspy.core.vksdk;

import android.support.annotation.Keep;

import java.util.List;
import java.util.Map;

/**
 * Requests to VK's API, run by the native core off the main thread with the tokens of
 * AuthorizationManager. Each request answers its listener exactly once, on the main thread; on
 * error the lists are null.
 */
@Keep
public class SdkManager {
    /**
     * Never instantiated: every method is static.
     */
    private SdkManager() {
    }

    /**
     * network is set when the check could not reach VK; valid is then false too.
     */
    @Keep
    public interface CheckAccessTokenListener {
        /**
         * Check network before treating valid == false as a rejected token, since a failed
         * connection also gives false.
         */
        void onChecked(boolean valid, boolean network);
    }

    @Keep
    public interface LoadUserInfoListener {
        void onLoadUserInfo(UserInfo userInfo, boolean error);
    }

    @Keep
    public interface LoadUsersInfoListener {
        void onLoadUsersInfo(List<UserInfo> users, boolean error);
    }

    @Keep
    public interface LoadPostCountListener {
        void onLoadPostCount(int postCount, boolean error);
    }

    @Keep
    public interface LoadFriendsListener {
        void onLoadFriends(List<UserInfo> friends, boolean error);
    }

    /**
     * Maps each friend of the user who shares friends with the user to those shared friends.
     */
    @Keep
    public interface LoadMutualFriendsListener {
        /**
         * Keys are UserInfo objects, so finding an entry with another UserInfo instance depends on
         * how UserInfo defines equality.
         */
        void onLoadMutualFriends(Map<UserInfo, List<UserInfo>> mutualFriends, boolean error);
    }

    /**
     * count is the user's total number of followers.
     */
    @Keep
    public interface LoadFollowersListener {
        /**
         * count can exceed followers.size(), because one call returns only the requested page.
         */
        void onLoadFollowers(List<UserInfo> followers, int count, boolean error);
    }

    @Keep
    public interface LoadPhotosListener {
        void onLoadPhotos(List<PhotoInfo> photos, boolean error);
    }

    /**
     * totalCount is the number of posts on the wall.
     */
    @Keep
    public interface LoadPostsChunkListener {
        /**
         * Compare offset plus posts.size() with totalCount to know whether more chunks remain: for
         * totalCount 45 and chunks of 20, the offsets are 0, 20 and 40, and the last chunk holds
         * 5.
         */
        void onLoadPostsChunk(List<PostInfo> posts, int totalCount, boolean error);
    }

    @Keep
    public interface LoadPostsListener {
        void onLoadPosts(List<PostInfo> posts, boolean error);
    }

    /**
     * Both lists hold every country: the first to show, the second to search in.
     */
    @Keep
    public interface LoadCountriesListener {
        void onLoadCountries(List<CountryInfo> allCountries, List<CountryInfo> searchResults, boolean error);
    }

    @Keep
    public interface LoadCitiesListener {
        void onLoadCities(List<CityInfo> cities, boolean error);
    }

    /**
     * totalCount is the number of users the search finds in all.
     */
    @Keep
    public interface SearchUserListener {
        void onSearchCompleted(List<UserInfo> users, int totalCount, boolean error);
    }

    /**
     * The token is passed in rather than taken from AuthorizationManager, so any token can be
     * checked, including one not yet stored.
     */
    public static native void checkAccessToken(String accessToken, CheckAccessTokenListener listener);

    /**
     * Loads the full profile: every field UserInfo has, counters included.
     */
    public static native void loadUserInfo(int userId, LoadUserInfoListener listener);
    public static native void loadUsersInfo(List<Integer> userIds, LoadUsersInfoListener listener);
    public static native void loadPostCount(int ownerId, LoadPostCountListener listener);

    /**
     * extended also loads the profile fields that grouping reads; otherwise only names and
     * avatars.
     */
    public static native void loadFriends(int userId, boolean extended, LoadFriendsListener listener);
    public static native void loadMutualFriends(int userId, LoadMutualFriendsListener listener);
    /**
     * Pages through followers: offset 100 with count 50 asks for the 101st to 150th follower, and
     * the listener's count tells whether another page exists.
     */
    public static native void loadFollowers(int userId, int offset, int count, LoadFollowersListener listener);

    /**
     * Loads all of the owner's photos.
     */
    public static native void loadPhotos(int ownerId, LoadPhotosListener listener);
    public static native void loadPhotosByIds(List<PhotoId> photoIds, LoadPhotosListener listener);
    public static native void loadPostsChunk(int ownerId, int offset, int count, LoadPostsChunkListener listener);
    public static native void loadPostsByIds(List<PostId> postIds, LoadPostsListener listener);
    public static native void loadCountries(LoadCountriesListener listener);

    /**
     * An empty query gives the country's main cities.
     */
    public static native void loadCities(int countryId, String query, LoadCitiesListener listener);
    /**
     * options narrows the search, while offset and count page the results the same way as in
     * loadFollowers.
     */
    public static native void searchUser(String query, UserSearchOptions options, int offset, int count, SearchUserListener listener);
}
