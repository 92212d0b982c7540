/*
 * auth is called with an activity's result values. On a login it sends one users.get request for
 * the photo_200 field, and both its answer and its failure end in the same callback, with the
 * login's token and email. Only the user argument differs: the parsed name and photo, or an empty
 * VKUser.
 */
package com.obsatec.android.auth;

import android.content.Intent;

import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.requests.VKRequest;

import org.json.JSONObject;

/**
 * Hands an activity result to the VK SDK; the callback runs only for a VK sign-in, with its token,
 * email and user (name and photo from the VK account; empty when VK does not answer).
 */
public class VKAuth {

    public static class VKUser {
        /**
         * Empty strings rather than null, so a failed lookup still gives text that can be shown.
         */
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
                VK.execute(new VKRequest<VKUser>("users.get") {
                    @Override
                    public VKUser parse(JSONObject r) throws Exception {
                        // The first object of the response array is the signed-in account;
                        // getJSONArray and getJSONObject throw when the array or that entry is
                        // missing.
                        JSONObject account = r.getJSONArray("response").getJSONObject(0);
                        VKUser user = new VKUser();
                        // optString gives an empty string for a missing field, so a missing last
                        // name leaves the first name followed by a space.
                        user.userName = account.optString("first_name") + " " + account.optString("last_name");
                        user.avatarUrl = account.optString("photo_200");
                        return user;
                    }
                }.addParam("fields", "photo_200"), new VKApiCallback<VKUser>() {
                    @Override
                    public void success(VKUser user) {
                        callback.onAuth(token.getAccessToken(), token.getEmail(), user);
                    }

                    @Override
                    public void fail(Exception error) {
                        // The token is still passed when the profile lookup fails, so the sign-in
                        // itself goes through.
                        callback.onAuth(token.getAccessToken(), token.getEmail(), new VKUser());
                    }
                });
            }

            @Override
            public void onLoginFailed(int errorCode) {
            }
        });
    }
}
