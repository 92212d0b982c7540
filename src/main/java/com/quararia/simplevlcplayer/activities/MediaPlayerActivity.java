package com.quararia.simplevlcplayer.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.fragment.app.Fragment;

import com.quararia.simplevlcplayer.R;
import com.quararia.simplevlcplayer.dagger.injectors.InjectableAppCompatActivity;
import com.quararia.simplevlcplayer.fragments.LocalPlayerFragment;
import com.quararia.simplevlcplayer.fragments.RendererPlayerFragment;
import com.quararia.simplevlcplayer.services.MediaPlayerService;

import org.videolan.libvlc.RendererItem;

/**
 * The player screen: plays the intent's data URI, titled with the extra EXTRA_TITLE, in the bound
 * MediaPlayerService; shows LocalPlayerFragment, or RendererPlayerFragment while a renderer plays it.
 */
public class MediaPlayerActivity extends InjectableAppCompatActivity {
    public static final String EXTRA_TITLE = "title";

    private MediaPlayerService service;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((MediaPlayerService.MediaPlayerServiceBinder) binder).getService();
            if (!getIntent().getData().equals(service.getMediaUri())) {
                service.setMedia(getIntent().getData(), getIntent().getStringExtra(EXTRA_TITLE));
            }
            showPlayerFragment();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a player fragment restored with the screen would start before the service is bound
        // again; it is made anew once the service is there
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.player_container);
        if (restored != null) {
            getSupportFragmentManager().beginTransaction().remove(restored).commitNow();
        }
        setContentView(R.layout.activity_media_player);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        bindService(new Intent(this, MediaPlayerService.class), connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }

    public MediaPlayerService getService() {
        return service;
    }

    /**
     * Plays on the renderer, or on this device when it is null.
     */
    public void selectRenderer(RendererItem renderer) {
        service.setRenderer(renderer);
        showPlayerFragment();
    }

    private void showPlayerFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.player_container,
                        service.getRenderer() == null ? new LocalPlayerFragment() : new RendererPlayerFragment())
                .commitAllowingStateLoss();
    }
}
