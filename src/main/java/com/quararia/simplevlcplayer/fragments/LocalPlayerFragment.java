/*
 * Adds local video output to the shared controls. The surface is attached to the service's player
 * for as long as the fragment is started. A button opens a dialog listing the renderers the
 * service has discovered. Picking one passes it to MediaPlayerActivity.selectRenderer, which
 * decides what happens next.
 */
package com.quararia.simplevlcplayer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.quararia.simplevlcplayer.R;
import com.quararia.simplevlcplayer.activities.MediaPlayerActivity;

import java.util.List;

import org.videolan.libvlc.RendererItem;

/**
 * Plays on this device: the video surface under the controls, and a button that lists the
 * renderers found to play on instead.
 */
public class LocalPlayerFragment extends BasePlayerFragment {
    private SurfaceView surfaceView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_player, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        surfaceView = view.findViewById(R.id.surface_view);
        view.findViewById(R.id.renderer_button).setOnClickListener(v -> showRenderers());
    }

    @Override
    public void onStart() {
        // super.onStart must run first, because it is what sets service.
        super.onStart();
        service.attachSurfaces(surfaceView);
    }

    @Override
    public void onStop() {
        // Detaches before super.onStop while service is still in use, so the player stops drawing
        // on a surface that is going away.
        service.detachSurfaces();
        super.onStop();
    }

    private void showRenderers() {
        // This is the service's own list, not a copy, so it reflects the discoveries made up to
        // this moment.
        List<RendererItem> renderers = service.getRenderers();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setTitle(R.string.player_renderers);
        // With no renderers the dialog shows only a message, so there is nothing to pick.
        if (renderers.isEmpty()) {
            builder.setMessage(R.string.player_no_renderers);
        } else {
            // The names follow the list order, so the dialog's index which selects the matching
            // RendererItem.
            String[] names = new String[renderers.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = renderers.get(i).displayName;
            }
            builder.setItems(names, (dialog, which) ->
                    ((MediaPlayerActivity) requireActivity()).selectRenderer(renderers.get(which)));
        }
        builder.show();
    }
}
