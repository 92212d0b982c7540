package com.obsatec.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.obsatec.android.R;
import com.obsatec.android.core.Torrent;
import com.obsatec.android.core.TorrentHelper;
import com.obsatec.android.core.filetree.TorrentContentFileTree;
import com.obsatec.android.service.DownloadService;
import com.obsatec.android.torrents.TorrentContainer;

import java.io.File;

/**
 * Waits until a file of a torrent can be opened, then runs the caller's WaitingCompleted, or without
 * one plays the file in VlcPlayerActivity. The file is raised to the highest priority and the torrent
 * downloads sequentially; it can be opened once its first START_PIECES pieces and its last piece are
 * there (a video's header and index), or when it is complete. The result is RESULT_OK when it was
 * opened, RESULT_CANCELED when the user left or the torrent was removed.
 */
public class VlcWaitActivity extends AppActivity {
    static final int START_PIECES = 4;
    private static final long CHECK_INTERVAL_MS = 1000L;

    public interface WaitingCompleted {
        void onWaitingCompleted();
    }

    /**
     * The callback of the screen being opened, until that screen finishes: a callback can't travel
     * in the intent.
     */
    private static WaitingCompleted sPendingWaitingCompleted;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable checkRunnable = this::check;
    private WaitingCompleted waitingCompleted;
    private String torrentId;
    private int fileIndex;
    private String path;
    private boolean debug;
    private ProgressBar progressBar;
    private TextView textView;

    public static void show(Context context, Torrent torrent, TorrentContentFileTree node,
                            WaitingCompleted waitingCompleted, ActivityResultCallback<ActivityResult> result) {
        Intent intent = new Intent(context, VlcWaitActivity.class)
                .putExtra("torrent_id", torrent.getId())
                .putExtra("file_index", node.getIndex())
                .putExtra("path", torrent.getDownloadPath() + File.separator + node.getPath());
        sPendingWaitingCompleted = waitingCompleted;
        if (result != null && context instanceof AppActivity) {
            ((AppActivity) context).startActivityForResult(intent, result);
        } else {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // the debug layout also shows the file's piece map
        setContentView(debug ? R.layout.activity_vlc_wait : R.layout.activity_vlc_wait_release);
        waitingCompleted = sPendingWaitingCompleted;

        torrentId = getIntent().getStringExtra("torrent_id");
        fileIndex = getIntent().getIntExtra("file_index", 0);
        path = getIntent().getStringExtra("path");

        progressBar = findViewById(R.id.progress_bar);
        textView = findViewById(R.id.text_view);
        progressBar.setMax(START_PIECES + 1);
        textView.setText(getString(R.string.vlc_wait_text));
        findViewById(R.id.cancel_button).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        check();
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(checkRunnable);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // kept while the screen is only made again, as after a rotation
        if (isFinishing() && sPendingWaitingCompleted == waitingCompleted) {
            sPendingWaitingCompleted = null;
        }
        super.onDestroy();
    }

    private void check() {
        TorrentContainer tc = TorrentHelper.getContainerById(torrentId);
        if (tc == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        boolean complete = DownloadService.PrepareVideoFile(tc.ContentName, fileIndex) == 0;
        String pieces = DownloadService.GetTorrentPieces(tc.ContentName, fileIndex);
        int have = countNeededPieces(pieces);
        progressBar.setProgress(have);
        if (debug) {
            textView.setText(getString(R.string.vlc_wait_text) + "\n" + pieces);
        }
        if (complete || (pieces.length() > 0 && have == Math.min(pieces.length(), START_PIECES + 1))) {
            onFileReady();
        } else {
            handler.postDelayed(checkRunnable, CHECK_INTERVAL_MS);
        }
    }

    /**
     * How many of the first START_PIECES pieces and the last piece are done.
     */
    private static int countNeededPieces(String pieces) {
        int count = 0;
        int start = Math.min(pieces.length(), START_PIECES);
        for (int i = 0; i < start; i++) {
            if (pieces.charAt(i) == '1') {
                count++;
            }
        }
        if (pieces.length() > START_PIECES && pieces.charAt(pieces.length() - 1) == '1') {
            count++;
        }
        return count;
    }

    private void onFileReady() {
        if (waitingCompleted != null) {
            waitingCompleted.onWaitingCompleted();
        } else {
            VlcPlayerActivity.show(this, path);
        }
        setResult(RESULT_OK);
        finish();
    }
}
