/*
 * Builds an AlertDialog from arguments set in newInstance. It sends its buttons and its show event
 * to the target fragment whenever that fragment implements the matching listener. Keeping every
 * setting in the arguments Bundle lets the framework rebuild the dialog with the same texts after
 * the activity is recreated.
 */
package com.obsatec.android.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * An alert dialog with a title, a message or a custom layout and up to three buttons; the target
 * fragment hears the buttons (OnClickListener) and the dialog being shown (OnDialogShowListener).
 */
public class BaseAlertDialog extends DialogFragment {

    public interface OnClickListener {
        void onPositiveClicked(View view);

        void onNegativeClicked(View view);

        void onNeutralClicked(View view);
    }

    public interface OnDialogShowListener {
        void onShow(AlertDialog dialog);
    }

    public static BaseAlertDialog newInstance(String title, String message, int layoutId,
                                              String positiveText, String negativeText, String neutralText,
                                              Fragment target) {
        BaseAlertDialog dialog = new BaseAlertDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("layout", layoutId);
        args.putString("positive", positiveText);
        args.putString("negative", negativeText);
        args.putString("neutral", neutralText);
        dialog.setArguments(args);
        // The target fragment is where onCreateDialog sends every callback.
        dialog.setTargetFragment(target, 0);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        Fragment target = getTargetFragment();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"));
        View view = null;
        // Layout id 0 means no custom view. A message and a custom view may both be set.
        if (args.getInt("layout") != 0) {
            view = getLayoutInflater().inflate(args.getInt("layout"), null);
            builder.setView(view);
        }
        // An effectively final copy for the lambdas. It is null when no layout was given;
        // otherwise listeners get it so they can read the inflated fields.
        final View content = view;
        // A button appears only when its text is non-null. With none of the three texts set, the
        // dialog has no buttons.
        if (args.getString("positive") != null) {
            builder.setPositiveButton(args.getString("positive"), (d, which) -> {
                // If the target does not implement OnClickListener, the click still dismisses the
                // dialog, but no listener hears it.
                if (target instanceof OnClickListener) ((OnClickListener) target).onPositiveClicked(content);
            });
        }
        if (args.getString("negative") != null) {
            builder.setNegativeButton(args.getString("negative"), (d, which) -> {
                if (target instanceof OnClickListener) ((OnClickListener) target).onNegativeClicked(content);
            });
        }
        if (args.getString("neutral") != null) {
            builder.setNeutralButton(args.getString("neutral"), (d, which) -> {
                if (target instanceof OnClickListener) ((OnClickListener) target).onNeutralClicked(content);
            });
        }
        AlertDialog dialog = builder.create();
        if (target instanceof OnDialogShowListener) {
            // AlertDialog buttons exist from show time on, so this listener can reach them, for
            // example to disable the positive button.
            dialog.setOnShowListener(d -> ((OnDialogShowListener) target).onShow(dialog));
        }
        return dialog;
    }
}
