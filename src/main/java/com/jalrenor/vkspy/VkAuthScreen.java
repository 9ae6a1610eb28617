/*
 * Signs a user in to VK through the implicit OAuth flow in a WebView. onFirstLayout loads the
 * authorize page with a custom vk<appId>://authorize redirect URI. The WebView client catches that
 * redirect, and parseRedirect reads user_id and access_token from the URL fragment. It then
 * reports success or denial to the listener set by setListener.
 */
package com.jalrenor.vkspy;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrenor.navigation.Controller;

import java.util.HashMap;

public class VkAuthScreen extends Controller {
    public interface VkAuthListener {
        void onAuthorized(int userId, String accessToken);
        void onDenied();
    }

    private VkAuthListener listener;
    private WebView webView;
    private String appId;
    private String apiVersion;

    public VkAuthScreen(String appId, String apiVersion) {
        this.appId = appId;
        this.apiVersion = apiVersion;
    }

    private void parseRedirect(String url) {
        int anchorIndex = url.indexOf('#');

        if (anchorIndex != -1) {
            String params = url.substring(anchorIndex + 1);
            // Values are kept as they appear, without URL decoding; pieces that do not split into
            // exactly one key and one value, such as "a" or "a=b=c", are skipped.
            String[] pairs = params.split("&");
            HashMap<String, String> map = new HashMap<>();

            for(String pair : pairs) {
                String[] keyValue = pair.split("=");

                if (keyValue.length == 2) {
                    map.put(keyValue[0], keyValue[1]);
                }
            }

            String userId = map.get("user_id");
            String accessToken = map.get("access_token");

            // Both parameters are needed for success, and a non-numeric user_id ends in neither
            // callback; a redirect with no '#' also calls neither.
            if (userId != null && accessToken != null) {
                try {
                    listener.onAuthorized(Integer.parseInt(userId), accessToken);
                }
                catch(NumberFormatException ex) {
                }
            }
            else {
                listener.onDenied();
            }
        }
    }

    @Override
    protected void onFirstLayout() {
        super.onFirstLayout();

        webView = new WebView(getContext());
        setView(webView);

        String redirectUri = String.format("vk%s://authorize", appId);
        // The scope list and the other parameters are fixed; only the app id, the API version and
        // the redirect URI vary.
        String url = String.format("https://oauth.vk.com/authorize?client_id=%s&display=mobile&scope=%s&response_type=token&v=%s&revoke=1&redirect_uri=%s",
                appId, "friends,photos,pages,status,wall,groups,offline", apiVersion, redirectUri);

        webView.loadUrl(url);

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean needOverride = false;

                // The token comes back in the fragment of the redirect URI
                if (url.startsWith(redirectUri)) {
                    needOverride = true;
                    parseRedirect(url);
                }

                // Returning true stops the WebView from loading the redirect itself; all other
                // URLs load normally.
                return needOverride;
            }
        };

        webView.setWebViewClient(webViewClient);
    }

    public void setListener(VkAuthListener listener) {
        this.listener = listener;
    }
}
