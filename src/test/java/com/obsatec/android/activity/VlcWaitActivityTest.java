/*
 * The tests add a two-file torrent served by a Seeder from a temporary folder to DownloadService,
 * start playback the way VlcUtils.playFile does, and follow VlcWaitActivity until it finishes.
 * setUp writes the seed files and starts the seeder and the service; tearDown removes the
 * service's torrents and then closes the seeder. addSlowMovie and await are shared by the tests:
 * await runs the main looper, which carries both the wait screen's one-second checks and the
 * service's poll. The player check binds MediaPlayerService by hand, then drives play and pause
 * through the fragment's button and reads the result back from the notification.
 */
package com.obsatec.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.widget.Button;

import com.obsatec.android.core.BencodeFileItem;
import com.obsatec.android.core.Torrent;
import com.obsatec.android.core.TorrentHelper;
import com.obsatec.android.core.filetree.TorrentContentFileTree;
import com.obsatec.android.core.storage.TorrentStorage;
import com.obsatec.android.core.utils.FileTreeDepthFirstSearch;
import com.obsatec.android.core.utils.TorrentContentFileTreeUtils;
import com.obsatec.android.libtorrent.Polls;
import com.obsatec.android.libtorrent.Seeder;
import com.obsatec.android.preferences.PreferencesFragment;
import com.obsatec.android.service.DownloadService;
import com.obsatec.android.torrents.TorrentContainer;
import com.obsatec.android.utils.VlcUtils;
import com.quararia.simplevlcplayer.R;
import com.quararia.simplevlcplayer.activities.MediaPlayerActivity;
import com.quararia.simplevlcplayer.contracts.VlcMediaPlayer;
import com.quararia.simplevlcplayer.fragments.LocalPlayerFragment;
import com.quararia.simplevlcplayer.services.MediaPlayerService;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Playing a video of a torrent that is being downloaded from a slow seeder on 127.0.0.1: the wait
 * screen switches the torrent to sequential download, the engine fetches the file's start and end
 * first, and the player library's MediaPlayerActivity opens with the file before the torrent
 * completes; its service plays and pauses it.
 */
@RunWith(RobolectricTestRunner.class)
public class VlcWaitActivityTest {

    /**
     * The seed folder's name, which becomes the torrent's content name: the tests use it as the
     * key for DownloadService's container and pieces, and as the download subfolder, so the movie
     * ends up at save/Movies/movie.mkv.
     */
    private static final String NAME = "Movies";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private Seeder seeder;
    private File data;
    private File save;
    private ServiceController<DownloadService> controller;

    @Before
    public void setUp() throws Exception {
        data = temp.newFolder("seed", NAME);
        // A fixed seed gives the same file bytes on every run.
        Random random = new Random(5);
        byte[] notes = new byte[3 * Seeder.PIECE_SIZE];
        random.nextBytes(notes);
        Files.write(new File(data, "a-notes.txt").toPath(), notes);
        // Whichever order the two files take in the torrent, the movie spans 13 pieces: starting
        // at piece 0 it covers pieces 0 to 12, and after the 3-piece notes it covers pieces 3 to
        // 15. That is more than the START_PIECES + 1 = 5 pieces the wait screen needs, so the
        // screen can open while middle pieces are still missing.
        byte[] movie = new byte[12 * Seeder.PIECE_SIZE + 100];
        random.nextBytes(movie);
        Files.write(new File(data, "movie.mkv").toPath(), movie);
        seeder = Seeder.start(data);
        save = temp.newFolder("downloads");
        Polls.setWifi(context, true);
        PreferencesFragment.setOnWifi(context, true);
        // startCommand(0, 1) passes flags 0 and start id 1, so the service runs as a started
        // service for the whole test.
        controller = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        // The torrents are removed from the service before the seeder stops.
        controller.get().FinalRemoveTorrents();
        seeder.close();
    }

    @Test
    public void waitsForTheVideoThenPlaysIt() throws Exception {
        TorrentContentFileTree node = addSlowMovie();
        int movieIndex = node.getIndex();
        Torrent torrent = new TorrentStorage(context).getTorrentByID(seeder.getInfoHash());

        // playFile is called with the application as its context, so the wait screen is started
        // with FLAG_ACTIVITY_NEW_TASK and recorded on the application's shadow, not on an
        // activity's.
        assertTrue(VlcUtils.playFile(context, torrent, node));
        assertTrue(torrent.isSequentialDownload());
        Intent wait = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VlcWaitActivity.class.getName(), wait.getComponent().getClassName());

        // setup() runs the screen up to onResume, which makes the first check; any later check is
        // posted on the main looper, so await has to keep the looper running until the screen
        // finishes.
        ActivityController<VlcWaitActivity> waitController = Robolectric.buildActivity(VlcWaitActivity.class, wait).setup();
        VlcWaitActivity activity = waitController.get();
        await(activity::isFinishing);

        String pieces = DownloadService.GetTorrentPieces(NAME, movieIndex);
        // The movie's first four pieces and its last piece are done, and at least one piece is
        // still missing. This shows that sequential download fetched the start and the end first
        // and that the screen opened before the file was complete. The piece string is the
        // assertion's failure message.
        assertTrue(pieces, pieces.startsWith("1111") && pieces.endsWith("1") && pieces.contains("0"));
        // No callback was given, so onFileReady handed the path to the player, and the activity it
        // started is the library's MediaPlayerActivity with the file's URI as its data.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());
        File movie = new File(new File(save, NAME), "movie.mkv");
        assertEquals(Uri.fromFile(movie), play.getData());

        // Robolectric creates no bound service itself: the activity is handed the service's binder
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, MediaPlayerService.class), service.onBind(play));
        ActivityController<MediaPlayerActivity> playerController = Robolectric.buildActivity(MediaPlayerActivity.class, play).setup();
        MediaPlayerActivity player = playerController.get();
        // The bind callback and the fragment replace committed by showPlayerFragment both run only
        // once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("movie.mkv", player.getTitle().toString());
        assertNotNull(player.supportFragmentInjector());
        LocalPlayerFragment fragment = (LocalPlayerFragment) player.getSupportFragmentManager()
                .findFragmentById(R.id.player_container);
        assertNotNull(fragment.supportFragmentInjector());
        assertSame(service, player.getService());
        // The private fields libVlc and player are read by reflection, because the service does
        // not expose them.
        assertNotNull(ReflectionHelpers.getField(service, "libVlc"));
        VlcMediaPlayer vlcPlayer = ReflectionHelpers.getField(service, "player");
        // The service was playing nothing before, so onServiceConnected passed the intent's URI to
        // setMedia.
        assertEquals(Uri.fromFile(movie), vlcPlayer.getMedia().getUri());
        assertTrue(vlcPlayer.isPlaying());
        assertEquals("Playing", notificationText("movie.mkv"));

        // Each click toggles playback. The button shows the action it will take next ("Play" while
        // paused), and the notification shows the current state.
        Button playPause = fragment.requireView().findViewById(R.id.play_pause_button);
        playPause.performClick();
        assertFalse(vlcPlayer.isPlaying());
        assertEquals("Play", playPause.getText().toString());
        assertEquals("Paused", notificationText("movie.mkv"));
        playPause.performClick();
        assertTrue(vlcPlayer.isPlaying());
        assertEquals("Pause", playPause.getText().toString());
        assertEquals("Playing", notificationText("movie.mkv"));

        // made again, as after a rotation: the player fragment that it restores is injected too
        playerController.recreate();
        // The recreated activity drops its restored fragment and binds again, so the new fragment
        // exists only after the looper has delivered the connection.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (LocalPlayerFragment) playerController.get().getSupportFragmentManager()
                .findFragmentById(R.id.player_container);
        assertNotNull(fragment.supportFragmentInjector());
        // "Pause" means playback went on through the recreation: the service already holds the
        // same URI, so setMedia is not called again.
        assertEquals("Pause", ((Button) fragment.requireView().findViewById(R.id.play_pause_button)).getText().toString());
    }

    @Test
    public void theCallersCallbackRunsWhenTheFileIsReadyThoughTheWaitScreenWasMadeAgain() throws Exception {
        TorrentContentFileTree node = addSlowMovie();
        boolean[] completed = {false};
        // The callback flips a flag in a one-element array, because a lambda can only capture
        // effectively final locals.
        assertTrue(VlcUtils.playFile(context, new TorrentStorage(context).getTorrentByID(seeder.getInfoHash()), node,
                () -> completed[0] = true));
        Intent wait = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        ActivityController<VlcWaitActivity> waitController = Robolectric.buildActivity(VlcWaitActivity.class, wait).setup();
        // onDestroy keeps sPendingWaitingCompleted because isFinishing() is false during a
        // recreation, so the new instance picks up the same callback in onCreate.
        waitController.recreate();
        VlcWaitActivity activity = waitController.get();
        await(activity::isFinishing);
        assertTrue(completed[0]);
        // The callback takes the player's place, so nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRemovedTorrentClosesTheWaitScreen() {
        // No torrent has the id "0000", so the first check, which runs in setup's resume, finds no
        // container and finishes with RESULT_CANCELED.
        VlcWaitActivity activity = Robolectric.buildActivity(VlcWaitActivity.class,
                new Intent(context, VlcWaitActivity.class).putExtra("torrent_id", "0000")).setup().get();
        assertTrue(activity.isFinishing());
        assertNotNull(activity);
    }

    /** Adds the torrent from the slow seeder and returns the node of its movie once its files are known. */
    private TorrentContentFileTree addSlowMovie() throws InterruptedException {
        // The seeder's reads are slowed so that the download is still running when the wait
        // screen's conditions are met.
        seeder.setReadDelay(150);
        DownloadService.AddTorrent(context, seeder.getTorrentFile().getPath(), 0, 0L, -1, save.getPath(),
                new byte[]{1, 1}, false, "file");
        TorrentContainer tc = DownloadService.getTorrentContainer(NAME);
        // The torrent has two files, so a name at index 1 means both file names are known.
        await(() -> tc.filesNames[1] != null);
        List<BencodeFileItem> files = TorrentHelper.getTorrentMetaInfo(seeder.getInfoHash()).fileList;
        // The movie's index is read from the metadata's file list rather than assumed, since the
        // tests do not fix the file order.
        int movieIndex = files.get(0).getPath().endsWith("movie.mkv") ? 0 : 1;
        return new FileTreeDepthFirstSearch<TorrentContentFileTree>()
                .find(TorrentContentFileTreeUtils.buildFileTree(files), movieIndex);
    }

    /**
     * Scans the active notifications for one whose title equals the given title and returns its
     * text, or null when none matches.
     */
    private String notificationText(String title) {
        for (StatusBarNotification notification : context.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Bundle extras = notification.getNotification().extras;
            if (title.equals(String.valueOf(extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return String.valueOf(extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        return null;
    }

    /** Runs the main looper (and the service's one-second poll) until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        Polls.await(condition, 60000);
    }
}
