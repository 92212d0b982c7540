/*
 * Shows the shared controls while playback goes to a renderer, along with that renderer's name.
 * The "play here" button passes null to MediaPlayerActivity.selectRenderer, which is the same
 * method the local fragment uses to pick a renderer.
 */
package com.quararia.simplevlcplayer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quararia.simplevlcplayer.R;
import com.quararia.simplevlcplayer.activities.MediaPlayerActivity;

/**
 * Plays on the chosen renderer: its name above the controls, and a button to play on this device
 * again.
 */
public class RendererPlayerFragment extends BasePlayerFragment {
    private TextView rendererTextView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_renderer_player, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rendererTextView = view.findViewById(R.id.renderer_text_view);
        // Null means no renderer, that is, play on this device again.
        view.findViewById(R.id.play_here_button).setOnClickListener(v ->
                ((MediaPlayerActivity) requireActivity()).selectRenderer(null));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart has set service. It requires the service to hold a non-null
        // renderer while this fragment is shown.
        rendererTextView.setText(getString(R.string.player_renderer_playing, service.getRenderer().displayName));
    }
}
