/*
 * Bound service that owns the injected LibVLC and player and mediates every playback call from the
 * activity and its fragments. onCreate injects the dependencies, registers the service as the
 * player's event listener and starts renderer discovery. After that, each player event refreshes
 * the notification when the playback state changes, and then fans out to the registered callbacks.
 * Playback starts only when audio focus is granted, and a focus loss pauses it. The notification's
 * action reaches onStartCommand through a service intent. Unbinding stops the service, and
 * onDestroy releases everything.
 */
package com.quararia.simplevlcplayer.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.view.SurfaceView;

import androidx.core.app.NotificationCompat;

import com.quararia.simplevlcplayer.R;
import com.quararia.simplevlcplayer.contracts.VlcMediaPlayer;
import com.quararia.simplevlcplayer.dagger.DaggerInjector;
import com.quararia.simplevlcplayer.utils.AudioUtil;
import com.quararia.simplevlcplayer.utils.NotificationUtil;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.RendererDiscoverer;
import org.videolan.libvlc.RendererItem;

/**
 * Holds the LibVLC and the player for MediaPlayerActivity, which binds it: plays one media at a time
 * with the audio focus, shows the playback in a notification (whose action toggles it) and lists the
 * renderers found on the network. While it plays it runs in the foreground.
 */
public class MediaPlayerService extends Service
        implements MediaPlayer.EventListener, AudioManager.OnAudioFocusChangeListener {
    /**
     * Package-private, so only code in this package can build the toggle intent.
     */
    static final String ACTION_TOGGLE_PLAYBACK = "com.quararia.simplevlcplayer.action.TOGGLE_PLAYBACK";
    private static final String NOTIFICATION_CHANNEL = "media_player";
    /**
     * A single ID, so every notify or startForeground replaces the same notification.
     */
    private static final int NOTIFICATION_ID = 1337;

    /**
     * Told of every change of the player's state or time, on the main thread.
     */
    public interface Callback {
        void onPlayerStateChanged();
    }

    public class MediaPlayerServiceBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    @Inject
    LibVLC libVlc;

    @Inject
    VlcMediaPlayer player;

    private final IBinder binder = new MediaPlayerServiceBinder();
    /**
     * Listeners added and removed by the fragments as they start and stop. onEvent iterates over a
     * copy of this list.
     */
    private final List<Callback> callbacks = new ArrayList<>();
    /**
     * Kept up to date by the discoverer's events and handed out as is by getRenderers.
     */
    private final List<RendererItem> renderers = new ArrayList<>();
    private RendererDiscoverer rendererDiscoverer;
    private RendererItem renderer;
    private Uri mediaUri;
    private String title;

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection has to come first, because player and libVlc are used right below.
        DaggerInjector.getInstance(this).serviceInjector().inject(this);
        player.setEventListener(this);
        NotificationUtil.createNotificationChannel(this, NOTIFICATION_CHANNEL,
                getString(R.string.player_notification_channel), false, false, false);

        // Scans the network for renderers using the microdns_renderer discoverer, for the whole
        // life of the service.
        rendererDiscoverer = new RendererDiscoverer(libVlc, "microdns_renderer");
        rendererDiscoverer.setEventListener(event -> {
            if (event.type == RendererDiscoverer.Event.ItemAdded) {
                renderers.add(event.getItem());
            } else if (event.type == RendererDiscoverer.Event.ItemDeleted) {
                // Removal relies on RendererItem equality, so an item that does not match any
                // stored one is simply ignored.
                renderers.remove(event.getItem());
            }
        });
        rendererDiscoverer.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service may receive a null intent, and only the toggle action is handled.
        if (intent != null && ACTION_TOGGLE_PLAYBACK.equals(intent.getAction())) {
            togglePlayback();
        }
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // the notification's action starts the service: it still ends with its screen
        stopSelf();
        // Returning false means onRebind will never be called; a later bind goes through onBind
        // again.
        return false;
    }

    @Override
    public void onDestroy() {
        // Releases the native objects first, then gives up audio focus, then takes down the
        // foreground state and the notification, which may have been detached earlier by a pause.
        rendererDiscoverer.release();
        player.release();
        AudioUtil.getAudioManager(this).abandonAudioFocus(this);
        stopForeground(STOP_FOREGROUND_REMOVE);
        NotificationUtil.getNotificationManager(this).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    public void setMedia(Uri uri, String title) {
        mediaUri = uri;
        this.title = title;
        // The player keeps its own reference to the media, so this one is released as soon as it
        // has been handed over.
        Media media = new Media(libVlc, uri);
        player.setMedia(media);
        media.release();
        // Every new media starts playing immediately, provided audio focus is granted.
        play();
    }

    public Uri getMediaUri() {
        return mediaUri;
    }

    public void play() {
        // Without audio focus the call does nothing, and no event or callback follows.
        if (AudioUtil.requestAudioFocus(AudioUtil.getAudioManager(this), this)) {
            player.play();
        }
    }

    public void pause() {
        player.pause();
    }

    public void togglePlayback() {
        // Reads the player's live state, so the notification action and the button both act on the
        // current state.
        if (player.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public long getTime() {
        return player.getTime();
    }

    public void setTime(long time) {
        player.setTime(time);
    }

    public long getLength() {
        return player.getLength();
    }

    public void attachSurfaces(SurfaceView surfaceView) {
        player.attachSurfaces(surfaceView);
    }

    public void detachSurfaces() {
        player.detachSurfaces();
    }

    public List<RendererItem> getRenderers() {
        return renderers;
    }

    public RendererItem getRenderer() {
        return renderer;
    }

    public void setRenderer(RendererItem renderer) {
        this.renderer = renderer;
        player.setRenderer(renderer);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /**
     * Only Playing, Paused and Stopped rebuild the notification. Every event, including time
     * changes, reaches the callbacks.
     */
    @Override
    public void onEvent(MediaPlayer.Event event) {
        if (event.type == MediaPlayer.Event.Playing || event.type == MediaPlayer.Event.Paused
                || event.type == MediaPlayer.Event.Stopped) {
            showNotification();
        }
        // Iterates over a copy so a callback can add or remove callbacks during dispatch without
        // breaking the loop.
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onPlayerStateChanged();
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Both permanent and transient losses pause playback. Regaining focus does not resume it,
        // and all other focus changes are ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            pause();
        }
    }

    private void showNotification() {
        boolean playing = player.isPlaying();
        // Always the same request code and intent, so each rebuild reuses one PendingIntent that
        // sends the toggle action to onStartCommand.
        PendingIntent toggle = PendingIntent.getService(this, 0,
                new Intent(this, MediaPlayerService.class).setAction(ACTION_TOGGLE_PLAYBACK),
                PendingIntent.FLAG_IMMUTABLE);
        // The action offers the opposite of the current state: Pause while playing, Play while
        // paused. Only an ongoing notification, which is the playing case, cannot be swiped away.
        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
                .setSmallIcon(playing ? R.drawable.ic_player_play : R.drawable.ic_player_pause)
                .setContentTitle(title)
                .setContentText(getString(playing ? R.string.player_playing : R.string.player_paused))
                .addAction(playing ? R.drawable.ic_player_pause : R.drawable.ic_player_play,
                        getString(playing ? R.string.player_pause : R.string.player_play), toggle)
                .setOngoing(playing)
                .build();
        if (playing) {
            // Playing keeps the service in the foreground with this notification.
            startForeground(NOTIFICATION_ID, notification);
        } else {
            // DETACH leaves the notification showing while the service leaves the foreground. The
            // notify call then replaces it with the paused, dismissible version.
            stopForeground(STOP_FOREGROUND_DETACH);
            NotificationUtil.getNotificationManager(this).notify(NOTIFICATION_ID, notification);
        }
    }
}
