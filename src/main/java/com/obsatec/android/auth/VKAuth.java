package com.obsatec.android.auth;

import android.content.Intent;

import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;

/**
 * Hands an activity result to the VK SDK; the callback runs only for a VK sign-in, with its token,
 * email and user.
 */
public class VKAuth {

    public static class VKUser {
        public String userName = "";
        public String avatarUrl = "";
    }

    public interface Callback {
        void onAuth(String accessToken, String email, VKUser user);
    }

    public static void auth(int requestCode, int resultCode, Intent data, Callback callback) {
        VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
            @Override
            public void onLogin(VKAccessToken token) {
                callback.onAuth(token.getAccessToken(), token.getEmail(), new VKUser());
            }

            @Override
            public void onLoginFailed(int errorCode) {
            }
        });
    }
}
