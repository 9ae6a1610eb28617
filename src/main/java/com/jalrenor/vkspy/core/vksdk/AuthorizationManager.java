/*
 * Keeps the signed-in user id and one access token per client id, both in memory and in private
 * shared preferences. checkAuthorizations loads the stored id and tokens and checks each token
 * with the server in turn. It drops refused tokens from preferences and keeps the valid ones in
 * memory. login shows an auth screen as a dialog, stores the new token and notifies weakly held
 * listeners. One process-wide instance comes from getInstance, the only synchronized method.
 */
package com.jalrenor.vkspy.core.vksdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;

import com.jalrenor.app.AppContextHolder;
import com.jalrenor.navigation.Controller;
import com.jalrenor.navigation.DialogPresenter;
import com.jalrenor.vkspy.VkAuthScreen;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

@Keep
public class AuthorizationManager {

    /**
     * Key of the user id; each token is stored under its own client id as the key.
     */
    private static final String USER_ID_PREFERENCE = "USER_ID";

    /**
     * API version handed to the auth screen.
     */
    private static final String API_VERSION = "5.64";

    private static AuthorizationManager sInstance;

    private int mUserId;

    /**
     * Each client id holds at most one token, so this array's length caps how many authorizations
     * can exist.
     */
    private String[] mClientIds = new String[] {
        "YOUR_VK_CLIENT_ID_1",
        "YOUR_VK_CLIENT_ID_2",
        "YOUR_VK_CLIENT_ID_3",
        "YOUR_VK_CLIENT_ID_4",
        "YOUR_VK_CLIENT_ID_5"
    };

    /**
     * Valid tokens keyed by client id; replaced as a whole by checkAuthorizations and extended by
     * login.
     */
    private HashMap<String, String> mAccessTokens = new HashMap<>();

    /**
     * Weak references, so registering does not keep a listener alive; cleared entries are pruned
     * while login notifies.
     */
    private LinkedList<WeakReference<AuthListener>> mListeners = new LinkedList<>();

    private AuthorizationManager() {
    }

    /**
     * Pair carried through the recursive token check.
     */
    private class ClientToken {
        String clientId;
        String accessToken;
    }

    public static synchronized AuthorizationManager getInstance() {
        if (sInstance == null) {
            sInstance = new AuthorizationManager();
        }

        return sInstance;
    }

    private SharedPreferences getSharedPreferences() {
        return AppContextHolder.getContext().getSharedPreferences(
            "AuthorizationManager",
            Context.MODE_PRIVATE
        );
    }

    public interface LoginCallback {
        void onSuccess();
    }

    public void addListener(AuthListener listener) {
        mListeners.add(new WeakReference<>(listener));
    }

    /**
     * Example: with five client ids and three tokens held, one more login is possible.
     */
    public boolean canAddAuthorization() {
        return mAccessTokens.size() < mClientIds.length;
    }

    private interface TokenCheckCallback {
        void onTokensChecked(HashMap<String, String> validTokens, LinkedList<String> invalidClientIds, boolean networkError);
    }

    /**
     * Checks tokens one by one, recursively. pollFirst consumes the list. This token's result is
     * added after the rest return, and an empty list is the base case with fresh collections. A
     * network error on this check reports null maps at once, without checking the rest; one on a
     * later check discards everything and reports null maps too.
     */
    private void checkAccessTokens(LinkedList<ClientToken> tokens, TokenCheckCallback callback) {
        if (tokens.isEmpty()) {
            callback.onTokensChecked(new HashMap<String, String>(), new LinkedList<String>(), false);
        } else {
            final ClientToken token = tokens.pollFirst();

            SdkManager.checkAccessToken(token.accessToken, new SdkManager.CheckAccessTokenListener() {
                @Override
                public void onChecked(boolean valid, boolean network) {
                    if (network) {
                        callback.onTokensChecked(null, null, true);
                        return;
                    }
                    // Worked case: token A is valid and B invalid. A's check recurses into B's,
                    // which recurses into the empty base. B's callback adds B to the invalid list,
                    // then A's adds A to the valid map, giving {A} and [B].
                    checkAccessTokens(tokens, new TokenCheckCallback() {
                        @Override
                        public void onTokensChecked(HashMap<String, String> validTokens, LinkedList<String> invalidClientIds, boolean networkError) {
                            if (networkError) {
                                callback.onTokensChecked(null, null, true);
                            } else {
                                if (!valid) {
                                    invalidClientIds.add(token.clientId);
                                } else {
                                    validTokens.put(token.clientId, token.accessToken);
                                }

                                callback.onTokensChecked(validTokens, invalidClientIds, false);
                            }
                        }
                    });
                }
            });
        }
    }

    public void checkAuthorizations(final AuthCheckCallback callback) {
        final SharedPreferences sharedPreferences = getSharedPreferences();

        // -1 marks no stored user, and any negative value counts as not authorized.
        mUserId = sharedPreferences.getInt(USER_ID_PREFERENCE, -1);

        if (mUserId < 0) {
            callback.onCheckResult(false);
        } else {
            LinkedList<ClientToken> tokens = new LinkedList<>();

            // Only client ids with a stored token are checked; the others are skipped.
            for (String clientId : mClientIds) {
                String accessToken = sharedPreferences.getString(clientId, null);

                if (accessToken != null) {
                    ClientToken token = new ClientToken();
                    token.clientId = clientId;
                    token.accessToken = accessToken;

                    tokens.add(token);
                }
            }

            // A stored user id with no tokens, as after signOut, also counts as not authorized.
            if (tokens.isEmpty()) {
                callback.onCheckResult(false);
            } else {
                checkAccessTokens(tokens, new TokenCheckCallback() {
                    @Override
                    public void onTokensChecked(HashMap<String, String> validTokens, LinkedList<String> invalidClientIds, boolean networkError) {
                        // With a network error neither the in-memory map nor preferences change.
                        if (networkError) {
                            callback.onCheckResult(false);
                        } else {
                            // Deletes only the invalid tokens from preferences, so a refused one
                            // is not checked again, and replaces all in-memory tokens with the
                            // valid ones, if any.
                            SharedPreferences.Editor editor = sharedPreferences.edit();

                            for (String invalidTokenClientId : invalidClientIds) {
                                editor.remove(invalidTokenClientId);
                            }

                            editor.apply();

                            if (!validTokens.isEmpty()) {
                                mAccessTokens = validTokens;
                            }

                            callback.onCheckResult(!validTokens.isEmpty());
                        }
                    }
                });
            }
        }
    }

    public interface AuthCheckCallback {
        void onCheckResult(boolean authorized);
    }

    /**
     * Null for a client id with no token in memory.
     */
    public String getAccessToken(String clientId) {
        return mAccessTokens.get(clientId);
    }

    /**
     * Returns the live map, not a copy, so a caller's changes alter this manager's state.
     */
    public HashMap<String, String> getAccessTokens() {
        return mAccessTokens;
    }

    public String[] getClientIds() {
        return mClientIds;
    }

    /**
     * Set by checkAuthorizations or by the first login; -1 after a check finds no stored user, 0
     * before either runs.
     */
    public int getUserId() {
        return mUserId;
    }

    /**
     * Reads preferences, not memory, so it can be true before checkAuthorizations runs and for
     * tokens that check would refuse.
     */
    public boolean hasAccessTokens() {
        SharedPreferences pref = getSharedPreferences();

        for (String clientId : mClientIds) {
            if (pref.getString(clientId, null) != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Opens the auth screen for one client id as a dialog. A denial only dismisses it; callback
     * runs only on success, after the dismissal completes.
     */
    public void login(final String clientId, final Controller controller, final LoginCallback callback) {
        VkAuthScreen screen = new VkAuthScreen(clientId, API_VERSION);
        screen.setListener(new VkAuthScreen.VkAuthListener() {
            @Override
            public void onDenied() {
                controller.dismiss();
            }

            @Override
            public void onAuthorized(final int userId, final String accessToken) {
                controller.dismiss(true, new Controller.CompletionCallback() {
                    @Override
                    public void onComplete() {
                        // The first token sets the in-memory user id and later logins keep it,
                        // while preferences get each login's id.
                        if (mAccessTokens.isEmpty()) {
                            mUserId = userId;
                        }

                        mAccessTokens.put(clientId, accessToken);

                        SharedPreferences.Editor editor = getSharedPreferences().edit();
                        editor.putInt(USER_ID_PREFERENCE, userId);
                        editor.putString(clientId, accessToken);
                        editor.apply();

                        // Notifies live listeners and removes references whose listener was
                        // collected.
                        for (Iterator<WeakReference<AuthListener>> iterator = mListeners.iterator(); iterator.hasNext();) {
                            AuthListener listener = iterator.next().get();

                            if (listener == null) {
                                iterator.remove();
                            } else {
                                listener.onAuthChanged();
                            }
                        }

                        callback.onSuccess();
                    }
                });
            }
        });

        controller.navigateTo(new DialogPresenter(screen));
    }

    public void removeListener(AuthListener listener) {
        // WeakReference has no value equality, so match on the referenced listener
        for (Iterator<WeakReference<AuthListener>> iterator = mListeners.iterator(); iterator.hasNext();) {
            if (iterator.next().get() == listener) {
                iterator.remove();
            }
        }
    }

    /**
     * Clears tokens in memory and in preferences; the user id preference and mUserId stay, and no
     * listener is notified.
     */
    public void signOut() {
        mAccessTokens.clear();

        SharedPreferences.Editor editor = getSharedPreferences().edit();

        for (String clientId : mClientIds) {
            editor.remove(clientId);
        }

        editor.apply();
    }

    public interface AuthListener {
        void onAuthChanged();
    }
}
