/*
 * Base sign-in screen. The email and password fields enable the action button only when the email
 * is well formed and a password is present. A Google button, hidden on Huawei builds, starts a
 * chain: the activity result with request code 2 gives a Google account, its ID token becomes a
 * Firebase credential, and the Firebase ID token is posted to the backend. saveUser stores the
 * returned tokens and profile under six preference keys, posts a sticky auth event and finishes
 * the hosting activity. resetUser clears those same keys. updateUI is an empty hook that
 * subclasses can fill.
 */
package com.obsatec.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.obsatec.android.R;
import com.obsatec.android.utils.ApiRequest;
import com.obsatec.android.utils.AppSettings;
import com.obsatec.android.utils.Event;
import com.obsatec.android.utils.Json;
import com.obsatec.android.utils.JwtUtils;
import com.obsatec.android.utils.SimpleTextWatcher;
import com.obsatec.android.utils.Utils;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKScope;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AuthFragment extends AppFragment {
    /**
     * Null-checked in showProgress, so a layout without a progress_bar view still works.
     */
    private View mProgressBar;

    /**
     * Assigned in onViewCreated and read again inside the asynchronous Google callbacks.
     */
    protected FirebaseAuth mAuth;
    protected GoogleSignInClient mGoogleSignInClient;

    protected TextInputEditText emailEditText;
    protected TextInputEditText passEditText;
    /**
     * Within this class only its enabled state and alpha are managed, by validateEmailPass.
     */
    protected View mActionButton;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If the fragment is detached, the method returns before any view, client or listener is
        // set up.
        final Context context = getActivity();
        if (context == null)
            return;

        mProgressBar = view.findViewById(R.id.progress_bar);
        mActionButton = view.findViewById(R.id.action_button);
        emailEditText = view.findViewById(R.id.email_edit_text);
        passEditText = view.findViewById(R.id.pass_edit_text);

        // Both watchers rerun the same check on every edit, so the button follows whichever field
        // changed last.
        emailEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                validateEmailPass();
            }
        });
        passEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                validateEmailPass();
            }
        });

        // The ID token requested with the web client id is the value later read by
        // account.getIdToken() and turned into a Firebase credential.
        final GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);

        mAuth = FirebaseAuth.getInstance();
        GoogleSignIn.getLastSignedInAccount(context);
        // The current Firebase user is null when nobody is signed in, so subclasses must handle
        // null here.
        updateUI(mAuth.getCurrentUser());

        View b = view.findViewById(R.id.login_google_button);
        // When this button is hidden, nothing in this fragment starts request code 2.
        if (AppSettings.isHuawei()) {
            b.setVisibility(View.GONE);
        } else {
            // request code 2 is handled in onActivityResult
            b.setOnClickListener((v) -> startActivityForResult(mGoogleSignInClient.getSignInIntent(), 2));
        }

        b = view.findViewById(R.id.login_vk_button);
        // VK login is launched with the hosting activity and asks for wall, offline and email
        // scopes; this class has no handling for the VK result.
        b.setOnClickListener((v) -> {
            FragmentActivity a = getActivity();
            if (a != null) {
                // Double-brace initialization: an anonymous ArrayList subclass whose initializer
                // adds the three scopes.
                VK.login(a, new ArrayList<VKScope>() {
                    {
                        add(VKScope.WALL);
                        add(VKScope.OFFLINE);
                        add(VKScope.EMAIL);
                    }
                });
            }
        });

        ImageView eyeButton = view.findViewById(R.id.eye_button);
        // Looks up the same pass_edit_text view already held in passEditText.
        TextInputEditText passText = (TextInputEditText)view.findViewById(R.id.pass_edit_text);
        if (eyeButton != null && passText != null) {
            Utils.setTintColor(eyeButton, ContextCompat.getColor(context, R.color.text_primary));
            // The password starts masked, which matches the visibility_off icon set next.
            passText.setTransformationMethod(new PasswordTransformationMethod());
            eyeButton.setImageResource(R.drawable.baseline_visibility_off_black_24);

            eyeButton.setOnClickListener(v -> {
                // A non-null transformation means the text is masked. Clearing it shows plain text
                // and the eye icon; setting it masks again.
                boolean isPasswordHidden = passText.getTransformationMethod() != null;
                passText.setTransformationMethod(isPasswordHidden ? null : new PasswordTransformationMethod());
                eyeButton.setImageResource(isPasswordHidden ? R.drawable.baseline_visibility_black_24 : R.drawable.baseline_visibility_off_black_24);
            });
        }

        // Sets the starting state: with an empty email the button is disabled at alpha 0.5.
        validateEmailPass();
        View backButton = view.findViewById(R.id.back_button);
        // The context came from getActivity(), so the cast to Activity holds.
        if (backButton != null) {
            backButton.setOnClickListener(v -> {
                ((Activity)context).finish();
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 is handled; other codes go no further than super.
        if (requestCode == 2) {
            final Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(@NonNull Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException if the sign-in task failed. Any throwable is logged
            // and reported to updateUI as null.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // A null account ends the flow with no UI update.
            if (account != null) {
                firebaseAuthWithGoogle(account.getIdToken());
            }
        } catch (Throwable e) {
            Utils.log("auth exception");
            Utils.log(e.getLocalizedMessage());
            e.printStackTrace();
            updateUI(null);
        }
    }

    private void firebaseAuthWithGoogle(String idToken) {
        // Passing the activity to addOnCompleteListener scopes the callbacks to it; the Tasks API
        // drops them when the activity stops.
        final Activity activity = getActivity();
        if (activity == null)
            return;
        // Only the Google ID token is used; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        mAuth.signInWithCredential(credential).addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                // A failed Firebase sign-in ends the flow here without calling updateUI.
                if (task.isSuccessful()) {
                    FirebaseUser user = mAuth.getCurrentUser();
                    if (user == null) {
                        return;
                    }
                    // false returns the cached Firebase ID token unless it has expired, in which
                    // case a fresh one is fetched.
                    user.getIdToken(false).addOnCompleteListener(activity, new OnCompleteListener<GetTokenResult>() {
                        @Override
                        public void onComplete(@NonNull Task<GetTokenResult> task2) {
                            // getResult throws if the token task failed, so a failed task is
                            // treated as having no result.
                            GetTokenResult result = task2.isSuccessful() ? task2.getResult() : null;
                            if (result != null) {
                                HashMap<String, Object> params = new HashMap<>();
                                // The Firebase ID token, not the Google one, is sent under the key
                                // access_token.
                                params.put("access_token", result.getToken());
                                params.put("device", "android");

                                new ApiRequest(getActivity())
                                        .setUrl("/auth/login/firebase")
                                        .setIsToken(false)
                                        .setParams(params)
                                        .setListener(new ApiRequest.PostRequestListener() {
                                            @Override
                                            public void response(@Nullable JSONObject answer, @Nullable String error) {
                                                Utils.log("google login");
                                                if (answer != null) {
                                                    Utils.log("answer: " + answer.toString());
                                                }
                                                if (error != null) {
                                                    Utils.showToast(getContext(), error);
                                                }

                                                // Only an answer containing data.access_token signs
                                                // the user in; the error toast above is shown
                                                // independently of this check.
                                                if (Json.has(answer,"data", "access_token")) {
                                                    Uri photoUri = user.getPhotoUrl();
                                                    saveUser(getContext(), answer, "google", user.getEmail(), user.getDisplayName(), photoUri == null ? "" : photoUri.toString());
                                                }

                                            }
                                        }).post();
                                // Runs outside the response listener, so it does not depend on
                                // what the server answers.
                                updateUI(user);
                            }
                        }
                    });
                }
            }
        });
    }

    public static String email2name(String email) {
        int end = email.indexOf("@");
        if (end > 0)
            return email.substring(0, end);
        return email;
    }

    public static void saveUser(Context context, JSONObject objectAnswer, String type, String email, String name, String photo) {
        // The picture_url under user, read from the second element of the parsed token, replaces
        // the photo argument when Utils.isString accepts it.
        String token = Json.getString(objectAnswer, "data", "access_token");
        String url_photo = Json.getString(JwtUtils.parse(token).getSecond(), "user", "picture_url");
        if (Utils.isString(url_photo)) {
            photo = url_photo;
        }
        // apply() writes asynchronously, and the sticky event is posted right after, not after the
        // write completes.
        Utils.getNonsyncPrefs(context).edit()
                .putString("auth_access_key", token)
                .putString("auth_refresh_token", Json.getString(objectAnswer, "data", "refresh_token"))
                .putString("auth_type", type)
                .putString("auth_user_email", email)
                .putString("auth_user_name", name)
                .putString("auth_photo_url", photo)
                .apply();
        Event.postSticky(Event.AuthEvent.class);
        // In the Google flow, getContext() is the hosting activity, so it is finished with
        // RESULT_OK.
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    /**
     * Removes exactly the keys saveUser writes and posts the same sticky event, so listeners see
     * the sign-out.
     */
    public static void resetUser(Context context) {
        Utils.getNonsyncPrefs(context).edit()
                .remove("auth_access_key")
                .remove("auth_refresh_token")
                .remove("auth_type")
                .remove("auth_user_email")
                .remove("auth_user_name")
                .remove("auth_photo_url")
                .apply();
        Event.postSticky(Event.AuthEvent.class);
    }

    /**
     * Called with the current user at start, null after a Google failure, and the signed-in user
     * after the token exchange.
     */
    protected void updateUI(FirebaseUser fUser) {

    }

    /**
     * Shows or hides the progress bar and disables the given button while the progress bar is
     * shown. Either view may be null.
     */
    protected void showProgress(View button, boolean show) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (button != null) {
            button.setEnabled(!show);
        }
    }

    private void validateEmailPass() {
        boolean isActive = false;
        Editable ed = emailEditText.getText();
        boolean isEmail = (ed != null) && Patterns.EMAIL_ADDRESS.matcher(ed).matches();
        if (isEmail) {
            // The password is checked only once the email is valid; any non-empty value, for
            // example "x", enables the button.
            ed = passEditText.getText();
            isActive = (ed != null) && ed.length() > 0;
        }
        mActionButton.setEnabled(isActive);
        mActionButton.setAlpha(isActive ? 1.0f : 0.5f);
    }
}
