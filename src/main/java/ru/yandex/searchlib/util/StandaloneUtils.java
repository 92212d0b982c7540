/*
 * Two independent voice checks. One asks the package manager for activities that handle the speech
 * recognition intent. The other asks SpeechRecognizer for a recognition service. Either can be
 * true without the other.
 */
package ru.yandex.searchlib.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import androidx.annotation.NonNull;

public class StandaloneUtils {

    private StandaloneUtils() {
    }

    /**
     * @return true when some installed activity takes speech recognition requests
     */
    public static boolean canDoVoiceSearch(@NonNull Context context) {
        final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // MATCH_DEFAULT_ONLY limits the query to activities with the default category, the ones a
        // plain startActivity of this intent can reach.
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * @return true when a speech recognition service is installed
     */
    public static boolean isVoiceSearchAPIAvailable(@NonNull Context context) {
        return SpeechRecognizer.isRecognitionAvailable(context);
    }
}
