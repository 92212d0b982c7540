/*
 * Shows the password-reminder screen. An email field gates the action button, which stays
 * half-transparent and disabled until Utils.isValidEmail accepts the text. A click POSTs that
 * email to the remind endpoint and shows this fragment's own progress bar. When the request
 * listener fires, the fragment hides the bar and posts an event asking LoginActivity to show
 * RestorePassOkFragment. The tinted back arrow posts the same kind of event for LoginFragment.
 */
package com.obsatec.android.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.obsatec.android.R;
import com.obsatec.android.activity.LoginActivity;
import com.obsatec.android.utils.ApiRequest;
import com.obsatec.android.utils.Event;
import com.obsatec.android.utils.SimpleTextWatcher;
import com.obsatec.android.utils.Utils;

import java.util.HashMap;

public class RestorePassFragment extends AppFragment {

    private TextInputEditText emailEditText;
    private Button restoreButton;
    /**
     * Found in onViewCreated; showProgress checks it for null, so calls before the view exists
     * only toggle the passed view.
     */
    private View mProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_restore_pass, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProgressBar = view.findViewById(R.id.progress_bar);

        ImageView backButton = view.findViewById(R.id.back_button);
        Utils.setTintColor(backButton, ContextCompat.getColor(view.getContext(), R.color.fab_color));
        backButton.setOnClickListener(v -> Event.post(new LoginActivity.ShowFragmentEvent(LoginFragment.class)));

        // restoreButton must be assigned before the watcher is added and before the first
        // textChanged call, because textChanged dereferences it.
        restoreButton = view.findViewById(R.id.action_button);

        emailEditText = view.findViewById(R.id.email_edit_text);
        emailEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                textChanged(s);
            }
        });

        // Runs the check once with the current text so the button matches the field from the
        // start. For example, an empty field gives alpha 0.5 and a disabled button.
        textChanged(emailEditText.getText());

        // Looks up the same view as restoreButton again; the click handler receives it as the view
        // that showProgress disables.
        view.findViewById(R.id.action_button).setOnClickListener(this::onRestoreClick);
    }

    /**
     * The valid case gives alpha 1 and an enabled button; any other text gives alpha 0.5 and a
     * disabled button.
     */
    private void textChanged(CharSequence v) {
        boolean valid = Utils.isValidEmail(v);
        restoreButton.setAlpha(valid ? 1f : 0.5f);
        restoreButton.setEnabled(valid);
    }

    private void onRestoreClick(View view) {
        try {
            showProgress(view, true);

            HashMap<String, Object> params = new HashMap<>();
            // Sends the field text as it stands; the button is only enabled while
            // Utils.isValidEmail accepts it.
            params.put("email", emailEditText.getText().toString());

            new ApiRequest(view.getContext()).setUrl("/users/password/remind")
                    .setIsToken(false)
                    .setParams(params)
                    .setListener((data, error) -> {
                        // The listener ignores both data and error. Any completion re-enables the
                        // button and moves on to the confirmation screen.
                        showProgress(view, false);
                        Event.post(new LoginActivity.ShowFragmentEvent(RestorePassOkFragment.class));
                    }).post();
        } catch (Throwable ignore) {}
    }

    /**
     * The value true shows the bar and disables the view; false hides the bar with GONE, so it
     * takes no layout space, and re-enables the view. Null arguments are skipped.
     */
    protected void showProgress(View view, boolean b) {
        if (null != mProgressBar) mProgressBar.setVisibility(b ? View.VISIBLE : View.GONE);
        if (null != view) view.setEnabled(!b);
    }
}
