/*
 * Checks the torrent details screen against a real transfer. setUp writes three files into a
 * temporary folder, starts a Seeder that serves them, sets the Wi-Fi state and the Wi-Fi-only
 * preference on, and starts DownloadService. The main test adds the Seeder's torrent paused, opens
 * DetailTorrentActivity by info hash and unchecks the third file on the files page. It then
 * resumes the torrent, waits for the download to finish and compares bytes. tearDown clears the
 * service's torrents before the seeder closes, because the static DownloadService state outlives
 * each test.
 */
package com.obsatec.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obsatec.android.libtorrent.Polls;
import com.obsatec.android.libtorrent.Seeder;
import com.obsatec.android.preferences.PreferencesFragment;
import com.obsatec.android.service.DownloadService;
import com.obsatec.android.torrents.TorrentContainer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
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
import org.robolectric.android.controller.ServiceController;

/**
 * The details screen of a torrent of the list: its files, and a file left out there is not
 * downloaded from a seeder on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailTorrentActivityTest {

    /**
     * The folder name under both the seed and the download directories, and the key
     * getTorrentContainer finds the torrent by. The test also expects the screen's title to equal
     * it.
     */
    private static final String NAME = "Album";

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
        // writeFiles gets the prefix "track", a count of 3 and a size of two pieces. The test
        // later reads track0.bin to track2.bin, so the files are named by prefix and index.
        Seeder.writeFiles(data, "track", 3, 2 * Seeder.PIECE_SIZE, 9);
        seeder = Seeder.start(data);
        save = temp.newFolder("downloads");
        // Sets the network state the service reads: Wi-Fi reported as connected, with the
        // Wi-Fi-only preference on as well.
        Polls.setWifi(context, true);
        PreferencesFragment.setOnWifi(context, true);
        // startCommand(0, 1) delivers one start command with flags 0 and start id 1, so the
        // service is both created and started before any torrent is added.
        controller = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        // Clears the torrents through the live service before the seeder closes, so the next test
        // does not find this test's torrent in the static service state.
        controller.get().FinalRemoveTorrents();
        seeder.close();
    }

    @Test
    public void listsTheFilesAndAFileLeftOutIsNotDownloaded() throws Exception {
        // added paused, so that the change below comes before any data
        DownloadService.AddTorrent(context, seeder.getTorrentFile().getPath(), 0, 0L, -1, save.getPath(),
                new byte[]{1, 1, 1}, true, "file");
        // The container is looked up by the torrent's name. filesNames fills in asynchronously, so
        // the wait on the last entry makes sure the file list exists before the screen is built
        // from it.
        TorrentContainer tc = DownloadService.getTorrentContainer(NAME);
        await(() -> tc.filesNames[2] != null);

        // The activity finds its torrent through the "torrent_id" extra, which here is the
        // seeder's info hash.
        DetailTorrentActivity detail = Robolectric.buildActivity(DetailTorrentActivity.class,
                new Intent(context, DetailTorrentActivity.class).putExtra("torrent_id", seeder.getInfoHash()))
                .setup().get();
        assertEquals(NAME, detail.getTitle().toString());
        ViewPager pager = detail.findViewById(R.id.detail_torrent_viewpager);
        // Page 1 of the pager is the files page. Idling the main looper lets the pager create that
        // page and its RecyclerView before it is looked up.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView files = detail.findViewById(R.id.fileList);
        RecyclerView.Adapter adapter = files.getAdapter();
        assertEquals(3, adapter.getItemCount());
        // Rows are created and bound by hand through the adapter rather than read from a laid-out
        // list. Every box starts checked, matching the priorities 1, 1, 1 given to AddTorrent.
        RecyclerView.ViewHolder[] rows = new RecyclerView.ViewHolder[3];
        for (int i = 0; i < 3; i++) {
            rows[i] = adapter.createViewHolder(files, adapter.getItemViewType(i));
            adapter.bindViewHolder(rows[i], i);
            assertEquals(tc.filesNames[i], ((TextView) rows[i].itemView.findViewById(R.id.title_text_view)).getText().toString());
            assertTrue(tc.filesNames[i].endsWith("track" + i + ".bin"));
            assertTrue(((CheckBox) rows[i].itemView.findViewById(R.id.check_box)).isChecked());
        }

        // the last file is left out: the engine takes it, and the download follows
        rows[2].itemView.performClick();
        assertFalse(((CheckBox) rows[2].itemView.findViewById(R.id.check_box)).isChecked());
        // The click both unchecks the box and pushes priority 0 for index 2 to the engine at once,
        // while the torrent is still paused.
        assertArrayEquals(new byte[]{1, 1, 0}, DownloadService.libTorrent.GetTorrentFilesPriority(NAME));

        tc.resumeFromUI(controller.get());
        // The wait needs both full progress and an unpaused state, so the resume must have taken
        // effect and the wanted files must be complete.
        await(() -> tc.Progress == 100 && !tc.isPaused());
        assertArrayEquals(new byte[]{1, 1, 0}, tc.filesPriorities);
        for (int i = 0; i < 2; i++) {
            assertArrayEquals(Files.readAllBytes(new File(data, "track" + i + ".bin").toPath()),
                    Files.readAllBytes(new File(new File(save, NAME), "track" + i + ".bin").toPath()));
        }
        // The skipped file may exist on disk, but it must not be a full copy of the source. Its
        // downloaded size must also stay 0.
        File skipped = new File(new File(save, NAME), "track2.bin");
        assertFalse(skipped.isFile() && Arrays.equals(Files.readAllBytes(new File(data, "track2.bin").toPath()),
                Files.readAllBytes(skipped.toPath())));
        assertEquals(0, tc.filesDownloadedSizes[2]);
    }

    @Test
    public void anUnknownIdClosesTheScreen() {
        DetailTorrentActivity detail = Robolectric.buildActivity(DetailTorrentActivity.class,
                new Intent(context, DetailTorrentActivity.class).putExtra("torrent_id", "0000")).setup().get();
        assertTrue(detail.isFinishing());
    }

    /** Runs the main looper (and the service's one-second poll) until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Every wait in this class has the same limit of 60000.
        Polls.await(condition, 60000);
    }
}
