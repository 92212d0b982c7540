/*
 * Runs the main screen's downloads list against a real DownloadService and a local Seeder,
 * following one torrent through the list's tabs. The first test adds it, checks where it is listed
 * while paused, and resumes it from its row. It then compares the downloaded files, recreates the
 * screen from saved state, pauses and resumes everything from the menu, and deletes the torrent
 * with its files through action mode. The second test checks a stalled row's info line. Tab row
 * counts are read from the current tab's RecyclerView after switching the pager and forcing a
 * layout. Polls.await keeps the service's poll and the screen's refresh running until a condition
 * holds.
 */
package com.obsatec.android.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obsatec.android.MainActivity;
import com.obsatec.android.R;
import com.obsatec.android.libtorrent.Polls;
import com.obsatec.android.libtorrent.Seeder;
import com.obsatec.android.service.DownloadService;
import com.obsatec.android.torrents.TorrentContainer;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen's downloads list over the service's torrents, with a seeder on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaGetDownloadsFragmentTest {

    /**
     * Folder name the seeder serves, which is also how the torrent is found in the service.
     */
    private static final String NAME = "Clips";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<DownloadService> service;
    private Seeder seeder;
    private MainActivity activity;

    @After
    public void tearDown() {
        // Both tests set service and seeder, and the service list is static, so both are cleaned
        // up after each test.
        service.get().FinalRemoveTorrents();
        seeder.close();
    }

    @Test
    public void aDownloadMovesFromDownloadingToCompletedPausesAndIsDeletedWithItsFiles() throws Exception {
        File data = temp.newFolder("seed", NAME);
        Seeder.writeFiles(data, "clip", 2, 3 * Seeder.PIECE_SIZE, 5);
        seeder = Seeder.start(data);
        File save = temp.newFolder("downloads");
        Polls.setWifi(app, true);
        service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        DownloadService.AddTorrent(app, seeder.getTorrentFile().getPath(), 0, 0, -1, save.getPath(), null, true, "file");
        // Looked up by the seeded folder's name, which is the torrent's name.
        TorrentContainer tc = DownloadService.getTorrentContainer(NAME);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Added with the eighth argument true, the torrent is awaited until paused before the tabs
        // are counted.
        await(tc::isPaused);
        ViewPager pager = activity.findViewById(R.id.pager);

        // Paused and not complete: listed under All and Downloading, not under Completed.
        assertEquals(1, rows(pager, MediaGetDownloadsFragment.FRAGMENT_ALL));
        assertEquals(0, rows(pager, MediaGetDownloadsFragment.FRAGMENT_SEEDING));
        assertEquals(1, rows(pager, MediaGetDownloadsFragment.FRAGMENT_DOWNLOADING));
        RecyclerView list = currentList(pager);
        View row = list.getChildAt(0);
        assertEquals(NAME, ((TextView) row.findViewById(R.id.content_text_view)).getText().toString());
        // Nothing received yet against the torrent's 224 KB total.
        assertEquals("0.00 B / 224.00 KB", ((TextView) row.findViewById(R.id.info_text_view)).getText().toString());

        // The row's button resumes it; it completes and moves to Completed.
        row.findViewById(R.id.start_stop_image_view).performClick();
        // Progress 100 means every file arrived; each is then compared byte for byte with its
        // source under save/Clips.
        await(() -> tc.Progress == 100);
        for (File f : data.listFiles()) {
            assertArrayEquals(Files.readAllBytes(f.toPath()),
                    Files.readAllBytes(new File(new File(save, NAME), f.getName()).toPath()));
        }
        assertEquals(0, rows(pager, MediaGetDownloadsFragment.FRAGMENT_DOWNLOADING));
        assertEquals(1, rows(pager, MediaGetDownloadsFragment.FRAGMENT_SEEDING));
        // The tabs keep their filters when the screen is made again from its saved state.
        Bundle state = new Bundle();
        // Saves the bundle, then fully destroys the old screen before a new one is built from it.
        controller.saveInstanceState(state).pause().stop().destroy();
        activity = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        pager = activity.findViewById(R.id.pager);
        assertEquals(0, rows(pager, MediaGetDownloadsFragment.FRAGMENT_DOWNLOADING));
        assertEquals(1, rows(pager, MediaGetDownloadsFragment.FRAGMENT_SEEDING));

        // The main menu pauses and resumes them all.
        shadowOf(activity).clickMenuItem(R.id.menu_btn_pause_all);
        // Pause-all and resume-all are checked on the torrent's own state, not on the rows.
        await(tc::isPaused);
        shadowOf(activity).clickMenuItem(R.id.menu_btn_resume_all);
        await(tc::isSeeding);

        // Select it and delete it with its files.
        currentList(pager).getChildAt(0).performLongClick();
        // Runs the long click's posted work, so action mode is on before the delete item is used.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isActionMode());
        activity.findViewById(R.id.delete_torrent_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.dialog_delete_torrent_with_downloaded_files)).setChecked(true);
        // Pressed with the delete-files box ticked, so the torrent folder must go too.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits on both the emptied list and the removed folder under save.
        await(() -> DownloadService.getTorrentsList().isEmpty() && !new File(save, NAME).exists());
        assertEquals(0, rows(pager, MediaGetDownloadsFragment.FRAGMENT_ALL));
        // Action mode ends once the selected torrent is gone.
        assertFalse(activity.isActionMode());
    }

    @Test
    public void aDownloadingRowShowsItsSpeedAndSizes() throws Exception {
        File data = temp.newFolder("seed", NAME);
        Seeder.writeFiles(data, "clip", 1, 3 * Seeder.PIECE_SIZE, 5);
        seeder = Seeder.start(data);
        seeder.close(); // no peer: the download stays at 0 B/s
        Polls.setWifi(app, true);
        service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        // Added with a save folder but no live peer, so the row stays downloading at zero speed.
        DownloadService.AddTorrent(app, seeder.getTorrentFile().getPath(), 0, 0, -1,
                temp.newFolder("downloads").getPath(), null, false, "file");

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Only the prefix is checked: the speed, then received over the 96.00 total.
        await(() -> infoText(pager).startsWith("0.00 B/s • 0.00 / 96.00"));
    }

    /** The first row's info line on the current tab, or "" while there is none. */
    private String infoText(ViewPager pager) {
        View row = laidOutList(pager).getChildAt(0);
        // An empty string keeps the wait going until a row is laid out.
        return row == null ? "" : ((TextView) row.findViewById(R.id.info_text_view)).getText().toString();
    }

    private RecyclerView currentList(ViewPager pager) {
        MediaGetDownloadsFragment downloads = (MediaGetDownloadsFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The tab's list is found through MediaGetDownloadsFragment.getFragment() under the main
        // container.
        return downloads.getFragment().getView().findViewById(R.id.torrent_list);
    }

    private int rows(ViewPager pager, int tab) throws InterruptedException {
        // Switches tab without animation, then idles so the tab's list is refreshed.
        pager.setCurrentItem(tab, false);
        Polls.idle();
        // The adapter's count holds all rows, not only those on screen.
        return laidOutList(pager).getAdapter().getItemCount();
    }

    private RecyclerView laidOutList(ViewPager pager) {
        RecyclerView list = currentList(pager);
        // RecyclerView makes child views only during layout, so a fixed 1080x1920 pass is forced
        // before getChildAt is used.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Runs the service's poll and the screen's refresh while the engine works. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        Polls.await(condition, 30000);
    }
}
