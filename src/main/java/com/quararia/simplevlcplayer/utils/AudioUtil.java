/*
 * Wraps two AudioManager calls: getting the manager from a Context, and asking for lasting focus
 * on the music stream with the answer reduced to a boolean.
 */
package com.quararia.simplevlcplayer.utils;

import android.content.Context;
import android.media.AudioManager;

import androidx.annotation.NonNull;

public class AudioUtil {

    @NonNull
    public static AudioManager getAudioManager(Context context) {
        return context.getSystemService(AudioManager.class);
    }

    /**
     * Any result other than AUDIOFOCUS_REQUEST_GRANTED yields false.
     */
    public static boolean requestAudioFocus(
            @NonNull AudioManager audioManager,
            @NonNull AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener
    ) {
        return audioManager.requestAudioFocus(
                onAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
        ) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

}
