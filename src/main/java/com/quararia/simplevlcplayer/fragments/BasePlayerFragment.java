/*
 * Keeps the shared player controls in step with the bound MediaPlayerService. The views and their
 * listeners are wired in onViewCreated. The service is fetched from MediaPlayerActivity in onStart
 * and subscribed to there, then unsubscribed in onStop. While started, every callback from the
 * service redraws the button, the seek bar and the time from the service's current values.
 * Subclasses must call these lifecycle methods through super, and they can rely on service being
 * set only once super.onStart has returned.
 */
package com.quararia.simplevlcplayer.fragments;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quararia.simplevlcplayer.R;
import com.quararia.simplevlcplayer.activities.MediaPlayerActivity;
import com.quararia.simplevlcplayer.dagger.injectors.InjectableFragment;
import com.quararia.simplevlcplayer.services.MediaPlayerService;

/**
 * The controls both player fragments show (layout player_controls): play/pause, the seek bar and
 * the time, kept in step with the activity's MediaPlayerService while the fragment is started.
 */
public abstract class BasePlayerFragment extends InjectableFragment implements MediaPlayerService.Callback {
    /**
     * Null until the first onStart, and reassigned on every onStart from the activity's current
     * service.
     */
    protected MediaPlayerService service;
    private Button playPauseButton;
    private SeekBar seekBar;
    private TextView timeTextView;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        playPauseButton = view.findViewById(R.id.play_pause_button);
        seekBar = view.findViewById(R.id.seek_bar);
        timeTextView = view.findViewById(R.id.time_text_view);
        // Toggles the service directly. The button text changes only later, when the player's
        // event reaches onPlayerStateChanged.
        playPauseButton.setOnClickListener(v -> service.togglePlayback());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. The setProgress in onPlayerStateChanged also
                // triggers this listener, and without the check every time update would seek the
                // player back to itself.
                if (fromUser) {
                    service.setTime(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cast requires the hosting activity to be MediaPlayerActivity, and its service must
        // already be available by the time the fragment starts.
        service = ((MediaPlayerActivity) requireActivity()).getService();
        service.addCallback(this);
        // Fills the views at once instead of waiting for the next player event.
        onPlayerStateChanged();
    }

    @Override
    public void onStop() {
        // Unsubscribes before super.onStop, so no update reaches the views of a stopped fragment.
        service.removeCallback(this);
        super.onStop();
    }

    @Override
    public void onPlayerStateChanged() {
        playPauseButton.setText(service.isPlaying() ? R.string.player_pause : R.string.player_play);
        // The seek bar works directly in milliseconds, cast to int. The max is reset on every
        // update because the length may only be known once playback has begun.
        seekBar.setMax((int) service.getLength());
        seekBar.setProgress((int) service.getTime());
        // Converts milliseconds to whole seconds for formatElapsedTime. For example, 90500 ms
        // becomes 90 s, shown as "1:30", and 3725000 ms becomes "1:02:05".
        timeTextView.setText(getString(R.string.player_time,
                DateUtils.formatElapsedTime(service.getTime() / 1000),
                DateUtils.formatElapsedTime(service.getLength() / 1000)));
    }
}
