/*
 * Sign-in screen that holds either the login or the registration fragment. The show overloads
 * start it for a result under the LoginActivity request code, from an activity or from a fragment,
 * and pageIndex 1 picks registration. While started, it listens for ShowFragmentEvent so fragments
 * can swap the page by class. Activity results go to VKAuth; a returned token and user are posted
 * to the login endpoint, and a reply holding data.access_token is saved through
 * AuthFragment.saveUser.
 */
package com.obsatec.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obsatec.android.R;
import com.obsatec.android.auth.VKAuth;
import com.obsatec.android.fragments.AppFragment;
import com.obsatec.android.fragments.AuthFragment;
import com.obsatec.android.fragments.LoginFragment;
import com.obsatec.android.fragments.RegisterFragment;
import com.obsatec.android.utils.ApiRequest;
import com.obsatec.android.utils.Event;
import com.obsatec.android.utils.Json;
import com.obsatec.android.utils.Utils;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends AppActivity {

    public static void show(Activity activity) {
        show(activity, 0);
    }

    public static void show(Activity activity, int pageIndex) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("pageIndex", pageIndex);
        activity.startActivityForResult(intent, ActivityResult.LoginActivity);
    }

    /**
     * Starting through the fragment makes the result arrive in that fragment's onActivityResult;
     * no pageIndex is set, so the login page opens.
     */
    public static void show(Context context, Fragment fragment) {
        Intent intent = new Intent(context, LoginActivity.class);
        fragment.startActivityForResult(intent, ActivityResult.LoginActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // use it.
        setTheme(R.style.AppTheme_Login);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        boolean isRegistration = false;
        try {
            // Only the value 1 means registration; a missing extra or any other value opens login.
            isRegistration = getIntent().getIntExtra("pageIndex", 0) == 1;
        } catch (Throwable e) {
        }

        if(isRegistration) {
            showFragment(new RegisterFragment());
        } else {
            showFragment(new LoginFragment());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Event.register(this);
    }

    @Override
    protected void onStop() {
        Event.unregister(this);
        super.onStop();
    }

    private void showFragment(Fragment fragment) {
        // replace swaps out whatever fragment is in the container, so only one page is shown at a
        // time.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowFragmentEvent event) {
        try {
            // newInstance needs a public no-argument constructor; a class without one throws, and
            // the error is ignored so the current page stays.
            showFragment(event.clazz.newInstance());
        } catch (Throwable e) {
        }
    }

    /**
     * Posted by whichever code wants the login screen to change page; it is handled only while
     * this activity is between onStart and onStop.
     */
    public static class ShowFragmentEvent extends Event {
        private Class<? extends AppFragment> clazz;

        public ShowFragmentEvent(Class<? extends AppFragment> clazz) {
            this.clazz = clazz;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            VKAuth.auth(requestCode, resultCode, data, (accessToken, email, user) -> {
                // The server call happens only when both a token and a user came back; email may
                // still be null and is sent as is.
                if(accessToken != null && user != null) {
                    HashMap p = new HashMap<>();
                    p.put("access_token", accessToken);
                    p.put("email", email);

                    // setIsToken(false) marks the call as made without a stored app token, since
                    // this is where that token is obtained.
                    new ApiRequest(LoginActivity.this)
                            .setUrl("/auth/login/vk/android")
                            .setIsToken(false)
                            .setParams(p)
                            .setListener((data1, error) -> {
                                Utils.log("vk login");
                                if (data1 != null) {
                                    Utils.log("answer: " + data1.toString());
                                }
                                if(error != null) {
                                    // The error is shown as a toast, but the saving check below
                                    // still runs.
                                    Utils.showToast(LoginActivity.this, error);
                                }
                                // The user is saved only when the reply holds data.access_token,
                                // with "vk" as the provider and the user's name and avatar.
                                if (Json.has(data1, "data", "access_token")) {
                                    AuthFragment.saveUser(LoginActivity.this, data1, "vk", email, user.userName, user.avatarUrl);
                                }
                            })
                            .post();
                }
            });
        } catch (Throwable e) {
        }
    }
}
