/*
 * Exercises TorrentHelper, which turns DownloadService's static torrent list into TorrentListItem
 * rows and maps service states to TorrentStateCode. It also finds, pauses, resumes and deletes
 * torrents by info hash, and feeds the sort comparator. Most tests put hand-made TorrentContainer
 * objects straight into that shared list, so no engine work is involved. Only the pause test adds
 * a real torrent served by a local Seeder and polls until the engine reports each state. Because
 * the list is static, every test starts a fresh service and empties it again afterwards.
 */
package com.obsatec.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obsatec.android.adapters.TorrentListItem;
import com.obsatec.android.core.sorting.TorrentSorting;
import com.obsatec.android.core.sorting.TorrentSortingComparator;
import com.obsatec.android.libtorrent.Polls;
import com.obsatec.android.libtorrent.Seeder;
import com.obsatec.android.preferences.PreferencesFragment;
import com.obsatec.android.service.DownloadService;
import com.obsatec.android.torrents.TorrentContainer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
import org.robolectric.android.controller.ServiceController;

/**
 * The G4 list views over DownloadService's one torrent list.
 */
@RunWith(RobolectricTestRunner.class)
public class TorrentHelperTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Built per test in setUp; tearDown uses it to empty the shared list.
     */
    private ServiceController<DownloadService> controller;

    @Before
    public void setUp() {
        PreferencesFragment.setOnWifi(context, false);
        // Created and started with flags 0 and start id 1 before any torrent is added.
        controller = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        // The list is static, so without this the next test would see this test's torrents.
        controller.get().FinalRemoveTorrents();
    }

    // The list

    @Test
    public void listShowsTheServiceTorrentsWithTheirStateAndProgress() {
        // After the state come progress, received bytes, total bytes and download rate, as add
        // passes them on.
        add("aa", "Checking", DownloadService.TORRENT_STATE_CHECKING_RESUME_DATA, 0, 0, 1000, 0);
        add("bb", "Metadata", DownloadService.TORRENT_STATE_DOWNLOADING_METADATA, 0, 0, 0, 0);
        add("cc", "Downloading", DownloadService.TORRENT_STATE_DOWNLOADING, 25, 250, 1000, 50);
        add("dd", "Seeding", DownloadService.TORRENT_STATE_SEEDING, 100, 1000, 1000, 0);
        add("ee", "Paused", DownloadService.TORRENT_STATE_PAUSED, 40, 400, 1000, 0);
        add("ff", "New", DownloadService.TORRENT_STATE_UNKNOWN, 0, 0, 0, 0);

        ArrayList<TorrentListItem> items = TorrentHelper.getTorrentsList();

        // Items keep the service list's order, and each service state maps to its own code:
        // CHECKING_RESUME_DATA to CHECKING, TORRENT_STATE_UNKNOWN to UNKNOWN.
        assertEquals(Arrays.asList("aa", "bb", "cc", "dd", "ee", "ff"), ids(items));
        assertEquals(Arrays.asList(TorrentStateCode.CHECKING, TorrentStateCode.DOWNLOADING_METADATA,
                TorrentStateCode.DOWNLOADING, TorrentStateCode.SEEDING, TorrentStateCode.PAUSED,
                TorrentStateCode.UNKNOWN), states(items));
        TorrentListItem downloading = items.get(2);
        assertEquals("Downloading", downloading.name);
        assertEquals(25, downloading.progress);
        assertEquals(250, downloading.receivedBytes);
        assertEquals(1000, downloading.totalBytes);
        assertEquals(50, downloading.downloadSpeed);
        // ETA is the remaining bytes over the rate: (1000 - 250) / 50 = 15.
        assertEquals(15, downloading.ETA);
        // The paused item has rate 0 and gets -1 instead of an ETA.
        assertEquals(-1, items.get(4).ETA);
        // Lookup is by info hash, here the id "ee".
        assertEquals("Paused", TorrentHelper.findTorrentById("ee").name);
    }

    @Test
    public void pauseResumeTorrentTogglesTheTorrent() throws Exception {
        // Two files: Bt makes a folder of one file a single-file torrent, which the seeder can't seed.
        File data = temp.newFolder("seed", "Album");
        // Four and two pieces, so each file fills whole pieces.
        Files.write(new File(data, "track0.bin").toPath(), bytes(4 * Seeder.PIECE_SIZE));
        Files.write(new File(data, "track1.bin").toPath(), bytes(2 * Seeder.PIECE_SIZE));
        try (Seeder seeder = Seeder.start(data)) {
            // The torrent is added into an empty downloads folder, so reaching SEEDING means it
            // fetched everything from the seeder.
            DownloadService.AddTorrent(context, seeder.getTorrentFile().getPath(), 0, 0, -1,
                    temp.newFolder("downloads").getPath(), null, false, "test");
            String id = seeder.getInfoHash();
            await(() -> state(id) == TorrentStateCode.SEEDING);

            // Each call returns true and flips the state; the second call brings it back to
            // seeding.
            assertTrue(TorrentHelper.pauseResumeTorrent(id));
            await(() -> state(id) == TorrentStateCode.PAUSED);
            assertTrue(TorrentHelper.pauseResumeTorrent(id));
            await(() -> state(id) == TorrentStateCode.SEEDING);
            // An id missing from the list gives false.
            assertFalse(TorrentHelper.pauseResumeTorrent("youtube_1"));
        }
    }

    @Test
    public void deleteTorrentsRemovesThemFromTheServiceList() {
        add("aa", "One", DownloadService.TORRENT_STATE_SEEDING, 100, 10, 10, 0);
        add("bb", "Two", DownloadService.TORRENT_STATE_SEEDING, 100, 10, 10, 0);
        add("cc", "Three", DownloadService.TORRENT_STATE_SEEDING, 100, 10, 10, 0);

        // "dd" is not in the list and is passed over, while "aa" and "cc" are removed.
        TorrentHelper.deleteTorrents(context, Arrays.asList("aa", "cc", "dd"), false);

        assertEquals(1, DownloadService.getTorrentsList().size());
        assertEquals("bb", DownloadService.getTorrentsList().get(0).infoHash);
    }

    // Sorting

    @Test
    public void comparatorOrdersByTheSortingColumnAndDirection() {
        add("aa", "beta", DownloadService.TORRENT_STATE_DOWNLOADING, 50, 100, 200, 30);
        add("bb", "Alpha", DownloadService.TORRENT_STATE_DOWNLOADING, 10, 100, 1000, 10);
        add("cc", "gamma", DownloadService.TORRENT_STATE_DOWNLOADING, 90, 100, 500, 20);

        // NAME ascending: Alpha, beta, gamma.
        assertEquals(Arrays.asList("bb", "aa", "cc"),
                sorted(TorrentSorting.SortingColumns.NAME, TorrentSorting.Direction.ASC));
        // SIZE descending over the totals 1000, 500, 200.
        assertEquals(Arrays.asList("bb", "cc", "aa"),
                sorted(TorrentSorting.SortingColumns.SIZE, TorrentSorting.Direction.DESC));
        // PROGRESS ascending over 10, 50, 90.
        assertEquals(Arrays.asList("bb", "aa", "cc"),
                sorted(TorrentSorting.SortingColumns.PROGRESS, TorrentSorting.Direction.ASC));
        // SPEED descending over the rates 30, 20, 10.
        assertEquals(Arrays.asList("aa", "cc", "bb"),
                sorted(TorrentSorting.SortingColumns.SPEED, TorrentSorting.Direction.DESC));
    }

    private static void add(String infoHash, String name, int state, int progress, long received, long total, long rate) {
        // The constructor gets progress, received and total; ActualTotalSize and DownloadRate are
        // set separately after it.
        TorrentContainer tc = new TorrentContainer("/torrents/" + name + ".torrent", name, progress, received, total, 1, "/downloads");
        tc.infoHash = infoHash;
        tc.state = state;
        tc.ActualTotalSize = total;
        tc.DownloadRate = rate;
        DownloadService.getTorrentsList().add(tc);
    }

    private static byte[] bytes(int size) {
        byte[] bytes = new byte[size];
        // A fixed seed gives the same content on every run.
        new Random(3).nextBytes(bytes);
        return bytes;
    }

    private static ArrayList<String> sorted(TorrentSorting.SortingColumns column, TorrentSorting.Direction direction) {
        ArrayList<TorrentListItem> items = TorrentHelper.getTorrentsList();
        // Sorts items freshly built from the current service list and returns their ids in sorted
        // order.
        Collections.sort(items, new TorrentSortingComparator(new TorrentSorting(column, direction)));
        return ids(items);
    }

    private static ArrayList<String> ids(ArrayList<TorrentListItem> items) {
        ArrayList<String> ids = new ArrayList<>();
        for (TorrentListItem item : items) {
            ids.add(item.torrentId);
        }
        return ids;
    }

    private static ArrayList<TorrentStateCode> states(ArrayList<TorrentListItem> items) {
        ArrayList<TorrentStateCode> states = new ArrayList<>();
        for (TorrentListItem item : items) {
            states.add(item.stateCode);
        }
        return states;
    }

    private static TorrentStateCode state(String id) {
        return TorrentHelper.findTorrentById(id).stateCode;
    }

    /** Runs the service's one-second poll while the engine works, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 30 s.
        Polls.await(condition, 30000);
    }
}
