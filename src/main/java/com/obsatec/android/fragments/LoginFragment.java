/*
 * Login screen built on the shared auth fragment: it inflates the login layout, wires the
 * inherited action button to a login request, and turns the register and restore labels into
 * underlined links. Those links do not navigate directly; they post a show-fragment event naming
 * the target fragment class. A login click shows progress and posts the email and password to the
 * basic-login endpoint without a token. When the reply arrives it hides progress, toasts any error
 * string, and passes the response to saveUser only when it holds data.access_token.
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

public class LoginFragment extends AuthFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActionButton.setOnClickListener(this::onLoginClick);
        TextView tvRegister = view.findViewById(R.id.register_button);
        // OR-ing in the underline flag keeps the label's existing paint flags.
        tvRegister.setPaintFlags(tvRegister.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvRegister.setOnClickListener(v -> Event.post(new LoginActivity.ShowFragmentEvent(RegisterFragment.class)));

        TextView tvRestore = view.findViewById(R.id.restore_button);
        tvRestore.setPaintFlags(tvRestore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvRestore.setOnClickListener(v -> Event.post(new LoginActivity.ShowFragmentEvent(RestorePassFragment.class)));
    }

    private void onLoginClick(View v) {
        try {
            // Progress goes on before the request and off first thing in the listener, so every
            // reply, error or not, clears it.
            showProgress(v, true);
            String email = emailEditText.getText().toString();
            HashMap<String, Object> params = new HashMap<>();
            params.put("email", email);
            params.put("password", passEditText.getText().toString());

            new ApiRequest(v.getContext())
                    .setUrl("/auth/login/basic")
                    .setIsToken(false)
                    .setParams(params)
                    .setListener((response, error) -> {
                        showProgress(v, false);
                        // The error and token checks are independent, so a response with both an
                        // error string and an access token would toast and still save.
                        if (Utils.isString(error)) {
                            Utils.showToast(getContext(), error);
                        }
                        if (Json.has(response, "data", "access_token")) {
                            // The email is passed in two argument positions and is also turned
                            // into a display name by email2name.
                            saveUser(getContext(), response, "none", email, email2name(email), "");
                        }
                    })
                    .post();
        } catch (Throwable t) {

        }
    }
}
