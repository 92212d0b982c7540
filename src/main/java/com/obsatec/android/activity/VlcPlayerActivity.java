package com.obsatec.android.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;

import com.obsatec.android.R;
import com.quararia.simplevlcplayer.utils.AudioUtil;

import java.io.File;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * The video player screen: plays the intent's data URI with libVLC, titled with the extra "title".
 * Playback runs while the screen is visible.
 */
public class VlcPlayerActivity extends AppActivity implements AudioManager.OnAudioFocusChangeListener {
    private static final String EXTRA_TITLE = "title";

    private LibVLC libVLC;
    private MediaPlayer mediaPlayer;

    public static void show(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(context, VlcPlayerActivity.class)
                .setData(Uri.fromFile(file))
                .putExtra(EXTRA_TITLE, file.getName());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vlc_player);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));

        libVLC = new LibVLC(this);
        mediaPlayer = new MediaPlayer(libVLC);
        Media media = new Media(libVLC, getIntent().getData());
        mediaPlayer.setMedia(media);
        media.release();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AudioUtil.requestAudioFocus(AudioUtil.getAudioManager(this), this);
        mediaPlayer.play();
    }

    @Override
    protected void onStop() {
        mediaPlayer.stop();
        AudioUtil.getAudioManager(this).abandonAudioFocus(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mediaPlayer.release();
        libVLC.release();
        super.onDestroy();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            mediaPlayer.stop();
        }
    }
}
