/*
 * Builds the sign-up screen. The inherited action button sends the typed email and password, plus
 * the install id from ApiRequest, as a POST to the basic registration endpoint. An underlined text
 * asks LoginActivity, through an event, to switch back to the login fragment.
 */
package com.obsatec.android.fragments;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obsatec.android.R;
import com.obsatec.android.activity.LoginActivity;
import com.obsatec.android.utils.ApiRequest;
import com.obsatec.android.utils.Event;
import com.obsatec.android.utils.Json;
import com.obsatec.android.utils.Utils;

import java.util.HashMap;

public class RegisterFragment extends AuthFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mActionButton, emailEditText and passEditText are not assigned in this class; they come
        // from AuthFragment and are used only after super.onViewCreated has run.
        mActionButton.setOnClickListener(this::onRegisterClick);

        TextView loginButton = view.findViewById(R.id.login_button);
        // OR-ing keeps the view's existing paint flags and only adds underlining.
        loginButton.setPaintFlags(loginButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        loginButton.setOnClickListener(v -> {
            // The fragment swap is not done here; the posted ShowFragmentEvent is handled by
            // whatever subscribes to it for LoginActivity.
            Event.post(new LoginActivity.ShowFragmentEvent(LoginFragment.class));
        });
    }

    private void onRegisterClick(View view) {
        // Any exception while reading the fields or building the request is swallowed, so a failed
        // click does nothing visible beyond the progress state.
        try {
            showProgress(view, true);

            HashMap<String, Object> params = new HashMap<>();

            // The email is held in a local so the response listener saves exactly the address that
            // was sent, even if the field changes meanwhile.
            String email = emailEditText.getText().toString();
            params.put("email", email);
            params.put("password", passEditText.getText().toString());
            params.put("install_id", ApiRequest.getInstallId(getActivity()));

            new ApiRequest(view.getContext()).setUrl("/auth/registration/basic")
                    .setIsToken(false)
                    .setParams(params)
                    .setListener((data, error) -> {
                        // The error check and the success check are independent. A response
                        // carrying both an error string and a token would show the toast and still
                        // save the user.
                        showProgress(view, false);
                        if (Utils.isString(error))
                            Utils.showToast(getContext(), error);
                        // Success is judged only by the nested path data.access_token existing.
                        // saveUser then gets "none", the email, a name derived from it by
                        // email2name, and an empty string.
                        if (Json.has(data, "data", "access_token"))
                            saveUser(getContext(), data, "none", email, email2name(email), "");
                    }).post();
        } catch (Throwable ignore) {}
    }
}
