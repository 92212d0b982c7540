/*
 * The caller passes a string resource id, not the text itself; onCreate looks it up and shows it.
 */
package com.obsatec.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.obsatec.android.R;

/**
 * Shows one text (for example a licence) with an OK button that closes the screen.
 */
public class DialogActivity extends AppActivity {

    private static final String EXTRA_TEXT = "text";

    public static void show(Context context, int stringRes) {
        Intent intent = new Intent(context, DialogActivity.class);
        // Sent as an int, so the extra can be read back with getIntExtra.
        intent.putExtra(EXTRA_TEXT, stringRes);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);

        TextView textView = findViewById(R.id.text_view);
        // Expects the extra to be a string resource id as put by show; setText resolves it through
        // the resources.
        textView.setText(getIntent().getIntExtra(EXTRA_TEXT, 0));

        findViewById(R.id.ok_button).setOnClickListener(v -> finish());
    }
}
