/*
 * Stand-in for the VK SDK (com.vk.api.sdk): no VK app or account is on this host, so a login
 * starts nothing and an activity result is never a VK login, unless a test's own call sets the
 * token with setToken.
 */
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Intent;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;

import java.util.Collection;

public final class VK {
    /** The request code of the VK login screen's result. */
    public static final int LOGIN_REQUEST_CODE = 282;

    private static VKAccessToken token;

    private VK() {
    }

    /** For a test's own call only: the token the next login result carries (null for none). */
    public static void setToken(VKAccessToken loggedIn) {
        token = loggedIn;
    }

    public static void login(Activity activity, Collection<VKScope> scopes) {
    }

    /**
     * True when the result is the VK login's; the callback then gets the token or the failure.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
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
}
