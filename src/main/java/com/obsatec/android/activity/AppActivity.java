/*
 * Tracks the live support ActionMode through the framework's start and finish callbacks, so
 * subclasses can test, retitle or end it without keeping their own reference. It also offers
 * callback-style starting of activities for a result through an AppActivityResult wrapper.
 */
package com.obsatec.android.activity;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

/**
 * Base of the program's activities: keeps the support action mode and starts activities for a
 * result through the activity result API.
 */
public class AppActivity extends AppCompatActivity {

    private ActionMode actionMode;

    private final AppActivityResult<Intent, ActivityResult> activityResult =
            new AppActivityResult<>(this, new ActivityResultContracts.StartActivityForResult());

    public void startActivityForResult(Intent intent, ActivityResultCallback<ActivityResult> callback) {
        // The callback receives the started activity's result code and data instead of them going
        // to onActivityResult.
        activityResult.launch(intent, callback);
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        super.onSupportActionModeStarted(mode);
        actionMode = mode;
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        super.onSupportActionModeFinished(mode);
        // Cleared on finish so isActionMode is true only while a mode is showing.
        actionMode = null;
    }

    public boolean isActionMode() {
        return actionMode != null;
    }

    public void stopActionMode() {
        if (actionMode != null) {
            // Finishing the mode leads to onSupportActionModeFinished, which clears the field.
            actionMode.finish();
        }
    }

    public void setActionModeTitle(String title) {
        if (actionMode != null) {
            actionMode.setTitle(title);
        }
    }
}
