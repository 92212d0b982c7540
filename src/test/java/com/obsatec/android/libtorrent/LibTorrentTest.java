/*
 * Works LibTorrent directly, with no Android classes, against a Seeder on 127.0.0.1. The seeder
 * serves three random files of 4, 8 and 6 pieces, one of them in a subfolder. The first test reads
 * the .torrent and downloads with the eight-piece file skipped. It then checks that pausing blocks
 * that file once re-enabled, resumes, and removes the torrent with its files. The other tests
 * reach the seeder through a magnet converted to a .torrent and through an HTTP tracker. Each
 * engine step is awaited by polling every 20 ms for up to 30 s, and files are compared byte for
 * byte with their seeded source.
 */
package com.obsatec.android.libtorrent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Moves real data between LibTorrent and a {@link Seeder} on 127.0.0.1.
 */
public class LibTorrentTest {

    /**
     * Seeded folder name, which is also the torrent's name and the key that every by-name
     * LibTorrent call uses.
     */
    private static final String NAME = "Show";
    /** File sizes in whole pieces, so that no two files share a piece. */
    private static final int[] PIECES = {4, 8, 6};

    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    private File mData;
    private Seeder mSeeder;
    private LibTorrent mLibTorrent;

    @Before
    public void setUp() throws IOException {
        mData = mTemp.newFolder("seed", NAME);
        // Fixed seed, so the content is the same on every run.
        Random random = new Random(7);
        for (int i = 0; i < PIECES.length; i++) {
            byte[] bytes = new byte[PIECES[i] * Seeder.PIECE_SIZE];
            random.nextBytes(bytes);
            // The third file sits in extras/, giving the torrent a nested path.
            File file = new File(mData, (i == 2 ? "extras/" : "") + "part" + i + ".bin");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
        }
        mLibTorrent = new LibTorrent();
        // The state folder path is passed with a trailing slash.
        mLibTorrent.InitLibtorrent(mTemp.newFolder("state").getPath() + "/");
        mLibTorrent.SetSession(0, 0, 0);
        mLibTorrent.SetSessionOptions(false, false, false);
    }

    @After
    public void tearDown() {
        // The test may already have removed the torrent, so removal happens only while it is still
        // listed.
        if (mLibTorrent != null && mLibTorrent.NewIsTorrentInList(NAME)) {
            mLibTorrent.RemoveTorrent(NAME, 0);
        }
        if (mSeeder != null) {
            mSeeder.close();
        }
    }

    @Test
    public void downloadsSkipsPausesResumesAndRemoves() throws Exception {
        mSeeder = Seeder.start(mData);
        String torrent = mSeeder.getTorrentFile().getPath();
        assertEquals(NAME, mLibTorrent.GetTorrentName(torrent));
        // 4 + 8 + 6 = 18 pieces in all.
        assertEquals(18L * Seeder.PIECE_SIZE, mLibTorrent.GetTorrentSizeInBytes(torrent));
        assertEquals(mSeeder.getInfoHash(), mLibTorrent.NewGetInfoHash(torrent, null));
        // An empty file is not a torrent and gives size 0.
        assertEquals(0, mLibTorrent.GetTorrentSizeInBytes(mTemp.newFile("broken.torrent").getPath()));

        File save = mTemp.newFolder("download");
        // The files in the torrent's order; the one of 8 pieces is skipped first.
        String[] paths = mLibTorrent.GetTorrentFiles(torrent).split("\n");
        assertEquals(3, paths.length);
        // The engine's file order may differ from creation order, so part1 is found by its path.
        int skipped = indexOf(paths, NAME + "/part1.bin");
        // Priorities follow that order; 0 skips part1.
        byte[] priorities = {1, 1, 1};
        priorities[skipped] = 0;

        assertTrue(mLibTorrent.AddTorrent(save.getPath(), torrent, 1, priorities));
        // A second add of the same torrent returns false.
        assertFalse(mLibTorrent.AddTorrent(save.getPath(), torrent, 1, null));
        assertTrue(mLibTorrent.NewIsTorrentInList(NAME));
        // Paths come back per file in the same order as GetTorrentFiles.
        assertArrayEquals(paths, mLibTorrent.GetTorrentFilesPath(NAME));

        awaitState(LibTorrent.STATE_FINISHED);
        for (int i = 0; i < paths.length; i++) {
            if (i != skipped) {
                assertSameFile(paths[i], save);
            }
        }
        // 18 pieces less the 8 skipped leaves 10 pieces wanted.
        long wanted = 10L * Seeder.PIECE_SIZE;
        assertEquals(wanted, mLibTorrent.GetActualTorrentSizeInBytes(NAME));
        assertEquals(wanted, mLibTorrent.GetTorrentProgressSize(NAME));
        assertEquals(100, mLibTorrent.GetTorrentProgress(NAME));
        assertEquals(0, mLibTorrent.GetTorrentFilesProgress(NAME)[skipped]);
        assertFalse(sameFile(paths[skipped], save));
        // Eight characters, one per piece of the skipped file, with none held.
        assertEquals("00000000", mLibTorrent.GetTorrentPieces(NAME, skipped));

        // Paused, the file that is now wanted does not come.
        mLibTorrent.PauseTorrent(NAME);
        assertEquals(LibTorrent.STATE_PAUSED, mLibTorrent.GetTorrentState(NAME));
        mLibTorrent.SetTorrentFilesPriority(new byte[] {1, 1, 1}, NAME);
        // A second gives the engine time to fetch the newly wanted file if pausing let it.
        Thread.sleep(1000);
        assertEquals(LibTorrent.STATE_PAUSED, mLibTorrent.GetTorrentState(NAME));
        assertFalse(sameFile(paths[skipped], save));
        assertEquals(0, mLibTorrent.GetTorrentFilesProgress(NAME)[skipped]);

        mLibTorrent.ResumeTorrent(NAME);
        // Resuming a torrent that is already running must leave it working.
        mLibTorrent.ResumeTorrent(NAME);
        awaitState(LibTorrent.STATE_SEEDING);
        for (String path : paths) {
            assertSameFile(path, save);
        }
        assertEquals(100, mLibTorrent.GetTorrentProgress(NAME));
        // After resuming, all eight pieces of the once-skipped file are held.
        assertEquals("11111111", mLibTorrent.GetTorrentPieces(NAME, skipped));
        assertEquals(0, mLibTorrent.PrepareVideoFile(NAME, skipped));

        // With 1 the files go too, while the save folder itself stays.
        mLibTorrent.RemoveTorrent(NAME, 1);
        assertFalse(mLibTorrent.NewIsTorrentInList(NAME));
        assertEquals(LibTorrent.STATE_UNKNOWN, mLibTorrent.GetTorrentState(NAME));
        // File deletion may finish after the call returns, so it is awaited.
        await(() -> !new File(save, NAME).exists());
        assertTrue(save.exists());
    }

    @Test
    public void magnetWithPeerBecomesTorrentFileThatDownloads() throws Exception {
        mSeeder = Seeder.start(mData);
        String magnet = mSeeder.getMagnet();
        assertEquals(mSeeder.getInfoHash(), mLibTorrent.NewGetInfoHash(null, magnet));

        assertTrue(mLibTorrent.TorrentFromMagnet(magnet));
        // Given the magnets folder, returns a .torrent path whose info hash must match the
        // seeder's.
        String torrent = mLibTorrent.TorrentFromMagnetX(mTemp.newFolder("magnets").getPath(), magnet);
        assertNotNull(torrent);
        assertEquals(mSeeder.getInfoHash(), mLibTorrent.NewGetInfoHash(torrent, null));

        // The .torrent has no tracker; the magnet's peer is remembered for it.
        File save = mTemp.newFolder("download");
        assertTrue(mLibTorrent.AddTorrent(save.getPath(), torrent, 1, null));
        awaitState(LibTorrent.STATE_SEEDING);
        for (String path : mLibTorrent.GetTorrentFilesPath(NAME)) {
            assertSameFile(path, save);
        }
    }

    @Test
    public void httpTrackerFindsTheSeeder() throws Exception {
        // The same download, but with the seeder started with an HTTP tracker.
        mSeeder = Seeder.startWithHttpTracker(mData);
        File save = mTemp.newFolder("download");
        assertTrue(mLibTorrent.AddTorrent(save.getPath(), mSeeder.getTorrentFile().getPath(), 1, null));
        awaitState(LibTorrent.STATE_SEEDING);
        for (String path : mLibTorrent.GetTorrentFilesPath(NAME)) {
            assertSameFile(path, save);
        }
    }

    private void awaitState(int state) throws InterruptedException {
        await(() -> mLibTorrent.GetTorrentState(NAME) == state);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            // Fails with "timed out" once 30 s pass without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    private void assertSameFile(String path, File save) throws IOException {
        assertTrue(path, sameFile(path, save));
    }

    private boolean sameFile(String path, File save) throws IOException {
        // Paths start with the torrent name, so the source resolves under the seed folder and the
        // copy under save.
        File source = new File(mData.getParentFile(), path);
        File copy = new File(save, path);
        // isFile is checked first, so a missing copy gives false instead of an exception.
        return copy.isFile() && Arrays.equals(Files.readAllBytes(source.toPath()), Files.readAllBytes(copy.toPath()));
    }

    private static int indexOf(String[] values, String value) {
        // Fails with the missing value as the message.
        int index = Arrays.asList(values).indexOf(value);
        assertTrue(value, index >= 0);
        return index;
    }
}
