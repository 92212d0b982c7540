/*
 * Runs one voice recognition session in a modal dialog and hands its outcome to the host
 * BaseSearchActivity. On start it shows a waiting state and, if voice search is available, creates
 * an AudioSearchSpeechApi that calls back into this dialog. The dialog then moves from waiting
 * (progress) to listening (microphone image whose opacity follows loudness) to processing
 * (progress again). A single hypothesis launches a search at once. Several hypotheses open a
 * chooser list. An empty result only shows a toast. Stopping the dialog or pressing its button
 * cancels recognition.
 */
package ru.yandex.searchlib.lamesearch;

import android.app.AlertDialog;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import ru.yandex.searchlib.R;
import ru.yandex.searchlib.SearchLibInternalCommon;
import ru.yandex.searchlib.util.StandaloneUtils;
import ru.yandex.searchlib.util.ViewUtils;

public class AudioSearchDialog extends AppCompatDialog implements View.OnClickListener {

    private static final String TAG = "SearchLib:AudioSearchDialog";

    /**
     * Opacity steps for the microphone image, picked by loudness in onRmsChanged: index 0 is the
     * quietest or idle level and the last index is the loudest.
     */
    private static final float[] OPACITY_ARRAY = new float[] {0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f};

    private @NonNull final BaseSearchActivity mActivity;
    /**
     * Created in record() on each start. It stays null when voice search is unavailable.
     */
    private @Nullable AudioSearchSpeechApi mSpeech;
    /**
     * Chooser shown only when recognition returns two or more variants. The click handlers of its
     * rows dismiss it.
     */
    private @Nullable AlertDialog mAlertDialog;

    private @NonNull Button mButton;
    private @NonNull ProgressBar mProgress;
    private @NonNull ImageView mImage;
    private @NonNull TextView mTitle;

    /**
     * The layout is inflated here, so the view fields are set before onStart uses them. Back
     * cancels the dialog, but a touch outside does not.
     */
    public AudioSearchDialog(@NonNull final BaseSearchActivity activity) {
        super(activity);
        mActivity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lamesearch_audio_search_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        mButton = (Button) ViewUtils.findViewById(this, R.id.audio_search_button);
        mButton.setOnClickListener(this);
        mProgress = (ProgressBar) ViewUtils.findViewById(this, R.id.voiceProgress);
        mImage = (ImageView) ViewUtils.findViewById(this, R.id.voiceImage);
        mTitle = (TextView) ViewUtils.findViewById(this, R.id.voiceTitle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The waiting state is set before recording starts, so it shows until the recognizer
        // reports onReadyForSpeech.
        showWaitBefore();
        record();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels recognition whenever the dialog stops, including after dismiss(), so the
        // recognizer does not keep listening behind a hidden dialog.
        onStopRecording();
    }

    private void onStopRecording() {
        // Any failure while stopping is logged and not rethrown out of onStop.
        try {
            if (mSpeech != null) {
                mSpeech.stopRecording();
            }
        } catch (final Throwable t) {
            SearchLibInternalCommon.logException(t);
        }
    }

    @Override
    public void onClick(@NonNull final View v) {
        // The recognizer is stopped before dismiss(). The later stop from onStop does nothing
        // because stopRecording clears its recognizer.
        if (v == mButton) {
            if (mSpeech != null) {
                mSpeech.stopRecording();
            }
            dismiss();
        }
    }

    private void record() {
        // When voice search is unavailable, only a toast is shown. mSpeech stays null and the
        // dialog remains in its waiting state.
        final boolean recordIsOk = StandaloneUtils.isVoiceSearchAPIAvailable(mActivity);
        if (recordIsOk) {
            mSpeech = new AudioSearchSpeechApi(mActivity, this);
            mSpeech.record();
        } else {
            Toast.makeText(mActivity, "Not supported", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Invoked by the speech API. postVoiceData runs on the calling thread, while the dismissal is
     * posted to the UI thread.
     */
    public void onRecordResults(@NonNull final byte[] voiceData, @NonNull final List<String> recognitionResultsList) {
        postVoiceData(voiceData, recognitionResultsList);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    /**
     * message is a string resource id. The toast uses the dialog's context and, like the
     * dismissal, runs on the UI thread.
     */
    public void onError(final int message) {
        final Context context = getContext();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                toast.show();
                dismiss();
            }
        });
    }

    private void postVoiceData(@NonNull final byte[] voiceData, @NonNull final List<String> recognitionResultsList) {
        // The voice bytes and all hypotheses go to MapsVoiceDataHelper first, whatever the number
        // of hypotheses.
        MapsVoiceDataHelper.searchAudio(mActivity, voiceData, recognitionResultsList);
        if (!recognitionResultsList.isEmpty()) {
            // Example: ["weather"] clears any chooser reference, sets "weather" as the query and
            // launches a search with source "voice", without showing a list.
            if (recognitionResultsList.size() == 1) {
                mActivity.setVoiceChoiceDialog(null);
                mActivity.setVoiceQuery(recognitionResultsList.get(0));
                mActivity.createItemFromQueryAndLaunch("voice");
            } else {
                // With two or more variants, the recording dialog is dismissed first and an
                // AlertDialog lists them. The activity is given that dialog and gets null again
                // once a variant is picked.
                dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                final LayoutInflater inflater = LayoutInflater.from(mActivity);
                View layout = inflater.inflate(R.layout.lamesearch_audio_search_list, null);
                ListView listView = (ListView) layout.findViewById(R.id.voiceList);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        mActivity, R.layout.lamesearch_audio_search_list_item, recognitionResultsList
                ) {
                    @Override
                    public View getView(final int position, @Nullable View convertView, final ViewGroup parent) {
                        // Recycled rows are reused, and their listeners are reassigned on each
                        // bind so the captured position matches the shown item.
                        View view = convertView;
                        if (view == null) {
                            view = inflater.inflate(R.layout.lamesearch_audio_search_list_item, null);
                        }
                        TextView t = (TextView)view.findViewById(R.id.voiceItemText);
                        ImageButton b = (ImageButton)view.findViewById(R.id.voiceItemButton);
                        t.setText(getItem(position));
                        b.setFocusable(true);
                        b.setClickable(true);
                        // The button only puts the variant into the query without launching the search
                        b.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {
                                // mAlertDialog is assigned before show(), so it is set by the time
                                // any row or button can be clicked.
                                mAlertDialog.dismiss();
                                mActivity.setVoiceChoiceDialog(null);
                                mActivity.setVoiceQuery(getItem(position));
                            }
                        });
                        // A tap on the row does what the button does and also launches the search
                        // with source "voice".
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                mAlertDialog.dismiss();
                                mActivity.setVoiceChoiceDialog(null);
                                mActivity.setVoiceQuery(getItem(position));
                                mActivity.createItemFromQueryAndLaunch("voice");
                            }
                        });
                        return view;
                    }
                };
                listView.setAdapter(adapter);
                builder.setTitle(R.string.voice_search_dialog_title);
                builder.setInverseBackgroundForced(true);
                builder.setView(layout);
                mAlertDialog = builder.create();
                mActivity.setVoiceChoiceDialog(mAlertDialog);
                mAlertDialog.show();
            }
        } else {
            // For an empty list, only this toast is shown. onRecordResults still dismisses the
            // dialog afterwards.
            Toast.makeText(mActivity, R.string.voice_search_dialog_unrecognized, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Processing state, entered at end of speech: the progress bar shows and the image is hidden
     * at zero opacity.
     */
    public void showProgress() {
        mTitle.setText(R.string.voice_search_dialog_wait);
        mImage.setVisibility(View.INVISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        setImageAlpha(0);
    }

    private void showWaitBefore() {
        mTitle.setText(R.string.voice_search_dialog_wait_before);
        mImage.setVisibility(View.INVISIBLE);
        setImageAlpha(0);
        mProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Listening state: the image becomes visible at the lowest opacity step until loudness updates
     * arrive.
     */
    public void onReadyForSpeech() {
        mTitle.setText(R.string.voice_search_dialog_hint);
        mImage.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.INVISIBLE);
        setImageAlpha(OPACITY_ARRAY[0]);
    }

    public void onRmsChanged(final float rmsdB) {
        final int index;
        // Example: rmsdB 5 gives floor(0.5)+1 = 1, which is 0.4. rmsdB 25 gives floor(2.5)+1 = 3,
        // which is 0.6. rmsdB 80 gives 9, clamped to 7, which is 1.0. Zero or negative values give
        // index 0, which is 0.3.
        if (rmsdB > 0) {
            index = (int) Math.floor(rmsdB / 10) + 1;
        } else {
            index = 0;
        }
        setImageAlpha(OPACITY_ARRAY[index >= OPACITY_ARRAY.length ? OPACITY_ARRAY.length - 1 : index]);
    }

    private void setImageAlpha(final float alpha) {
        // A zero-length AlphaAnimation with fillAfter holds the image at the given opacity. Each
        // call replaces the previous animation.
        AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
        animation.setDuration(0);
        animation.setFillAfter(true);
        mImage.startAnimation(animation);
    }
}
