/*
 * Stand-in for the VK SDK (com.vk.api.sdk): no VK app or account is on this host, so a login
 * starts nothing and an activity result is never a VK login, unless a test's own call sets the
 * token with setToken; the API answers only users.get, from the user set along with the token.
 */
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Intent;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.requests.VKRequest;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VK {
    /** The request code of the VK login screen's result. */
    public static final int LOGIN_REQUEST_CODE = 282;

    private static VKAccessToken token;
    /** The signed-in user as users.get answers it, or null. */
    private static JSONObject user;

    private VK() {
    }

    /** For a test's own call only: the token the next login result carries (null for none). */
    public static void setToken(VKAccessToken loggedIn) {
        token = loggedIn;
        user = null;
    }

    /** For a test's own call only: the token and its user's name and photo URL. */
    public static void setToken(VKAccessToken loggedIn, String firstName, String lastName, String photo) {
        setToken(loggedIn);
        try {
            user = new JSONObject().put("id", loggedIn.getUserId()).put("first_name", firstName)
                    .put("last_name", lastName).put("photo_200", photo);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Does nothing, where the real SDK opens VK's login; a test feeds the result to
     * onActivityResult.
     */
    public static void login(Activity activity, Collection<VKScope> scopes) {
    }

    /**
     * True when the result is the VK login's; the callback then gets the token or the failure.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        // data is ignored; the token comes from setToken instead of the result.
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && token != null) {
            callback.onLogin(token);
        } else {
            callback.onLoginFailed(VKAuthCallback.AUTH_CANCELED);
        }
        return true;
    }

    /**
     * Answers the request at once: users.get with the user set along with the token; anything else,
     * or no user, fails.
     */
    public static <T> void execute(VKRequest<T> request, VKApiCallback<T> callback) {
        // Answers on the caller's thread without a network call, where the real SDK queries VK's
        // API.
        T result;
        try {
            if (user == null || !"users.get".equals(request.getMethod())) {
                throw new IllegalStateException("no answer to " + request.getMethod());
            }
            result = request.parse(new JSONObject().put("response", new JSONArray().put(user)));
        } catch (Exception e) {
            callback.fail(e);
            return;
        }
        callback.success(result);
    }
}
