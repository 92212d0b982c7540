/*
 * Wraps the platform SpeechRecognizer for one AudioSearchDialog. record() creates a recognizer and
 * starts free-form listening. The RecognitionListener callbacks then forward readiness, loudness,
 * end of speech, errors and final results to the dialog, while raw audio buffers are collected.
 * stopRecording() cancels and releases the recognizer.
 */
package ru.yandex.searchlib.lamesearch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.util.List;

import ru.yandex.searchlib.R;
import ru.yandex.searchlib.SearchLibInternalCommon;
import ru.yandex.searchlib.util.Log;

public class AudioSearchSpeechApi implements RecognitionListener {

    public static final String TAG = "[YSearchLib:AudioSearchSpeechApi]";

    private @NonNull final Context mContext;
    /**
     * Collects every buffer from onBufferReceived for the object's lifetime. It is never reset, so
     * a second record() appends to the earlier audio.
     */
    private @NonNull final ByteArrayOutputStream mVoiceData;
    private @Nullable SpeechRecognizer mSpeechRecognizer;
    private @NonNull AudioSearchDialog mDialog;

    public AudioSearchSpeechApi(@NonNull final Context context, @NonNull final AudioSearchDialog dialog) {
        mContext = context;
        mDialog = dialog;
        mVoiceData = new ByteArrayOutputStream(16000);
    }

    public void record() {
        final Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, mContext.getString(R.string.voice_search_dialog_hint));
        speechIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "ru.yandex.searchlib.lamesearch.AudioSearchSpeechApi");
        // A new recognizer is created on each call. stopRecording() cancels it, destroys it and
        // clears the field, which makes repeated stops do nothing.
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
        mSpeechRecognizer.setRecognitionListener(this);
        mSpeechRecognizer.startListening(speechIntent);
    }

    public void stopRecording() {
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.cancel();
            mSpeechRecognizer.destroy();
            mSpeechRecognizer = null;
        }
    }

    @Override
    public void onReadyForSpeech(final Bundle params) {
        mDialog.onReadyForSpeech();
    }

    @Override
    public void onBeginningOfSpeech() {

    }

    @Override
    public void onRmsChanged(final float rmsdB) {
        mDialog.onRmsChanged(rmsdB);
    }

    @Override
    public void onBufferReceived(final byte[] buffer) {
        // A failed write is logged and that buffer is dropped, so recognition continues.
        try {
            mVoiceData.write(buffer);
        } catch (final Throwable t) {
            SearchLibInternalCommon.logException(t);
        }
    }

    @Override
    public void onEndOfSpeech() {
        mDialog.showProgress();
    }

    @Override
    public void onError(final int error) {
        Log.d(TAG, "VOICE ERROR: " + error);
        // Only the two network error codes map to the network message. Every other code shows the
        // unrecognized message.
        if (error == SpeechRecognizer.ERROR_NETWORK || error == SpeechRecognizer.ERROR_NETWORK_TIMEOUT) {
            mDialog.onError(R.string.voice_search_dialog_network);
        } else {
            mDialog.onError(R.string.voice_search_dialog_unrecognized);
        }
    }

    @Override
    public void onResults(final Bundle results) {
        final List<String> recognitionResultsList = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // A null hypothesis list forwards nothing, so the dialog is not dismissed by this path. An
        // empty list is still forwarded.
        if (recognitionResultsList != null) {
            mDialog.onRecordResults(mVoiceData.toByteArray(), recognitionResultsList);
        }
    }

    @Override
    public void onPartialResults(final Bundle partialResults) {

    }

    @Override
    public void onEvent(final int eventType, final Bundle params) {

    }
}
