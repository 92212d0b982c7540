/*
 * Drives the real service through Robolectric against a Seeder. Each test adds the seeder's
 * torrent file, polls with await until the container reaches a state, and compares files with the
 * source data. setUp writes the data, starts the seeder, turns Wi-Fi and the Wi-Fi-only preference
 * on, and starts the service. tearDown clears the service's torrents before closing the seeder.
 * The tests cover pause and resume, a restart that restores the list, losing Wi-Fi, removal with
 * and without files, battery broadcasts and starting at boot.
 */
package com.obsatec.android.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.obsatec.android.libtorrent.Polls;
import com.obsatec.android.libtorrent.Seeder;
import com.obsatec.android.preferences.PreferencesFragment;
import com.obsatec.android.torrents.TorrentContainer;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The background service with its engine, against a seeder on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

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
        // Three files of 4, 5 and 6 pieces, 15 pieces in all, which is what the total size check
        // below expects.
        Seeder.writeFiles(data, "track", 3, 4 * Seeder.PIECE_SIZE, 3);
        seeder = Seeder.start(data);
        save = temp.newFolder("downloads");
        setWifi(true);
        // Wi-Fi-only is on for every test, so the Wi-Fi test only has to switch the network.
        PreferencesFragment.setOnWifi(context, true);
        // The second argument of startCommand is the start id; the restart below uses 2.
        controller = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        controller.get().FinalRemoveTorrents();
        seeder.close();
    }

    @Test
    public void downloadsPausesResumesAndSurvivesARestart() throws Exception {
        DownloadService.AddTorrent(context, seeder.getTorrentFile().getPath(), 0, 0, -1, save.getPath(), null, false, "test");
        // The container is found by the torrent's name, while its Name field holds the torrent
        // file path, as the restart check shows.
        TorrentContainer tc = DownloadService.getTorrentContainer(NAME);
        await(() -> tc.isSeeding() && tc.Progress == 100);
        assertSameFiles();
        assertEquals(15L * Seeder.PIECE_SIZE, tc.ActualTotalSize);

        tc.pauseFromUI(context);
        await(tc::isPaused);
        tc.resumeFromUI(context);
        await(tc::isSeeding);

        // The process ends: the list is stored, the engine forgets it; a new service restores it.
        controller.destroy();
        // FinalRemoveTorrents empties the in-memory list, so the count of 1 below can only come
        // from what the new service restores.
        controller.get().FinalRemoveTorrents();
        assertTrue(DownloadService.getTorrentsList().isEmpty());
        controller = Robolectric.buildService(DownloadService.class).create().startCommand(0, 2);
        assertEquals(1, DownloadService.getTorrentsList().size());
        TorrentContainer restored = DownloadService.getTorrentContainer(NAME);
        assertEquals(seeder.getTorrentFile().getPath(), restored.Name);
        assertEquals(save.getPath(), restored.SavePath);
        await(restored::isSeeding);
    }

    @Test
    public void wifiOnlyPausesWithoutWifiAndResumesWithIt() throws Exception {
        setWifi(false);
        DownloadService.AddTorrent(context, seeder.getTorrentFile().getPath(), 0, 0, -1, save.getPath(), null, false, "test");
        TorrentContainer tc = DownloadService.getTorrentContainer(NAME);
        await(tc::isPaused);
        // Twenty polls are twenty seconds of looper time, and the paused download must not gain a
        // byte over them.
        long done = tc.progressSize;
        for (int i = 0; i < 20; i++) {
            Polls.idle();
        }
        assertTrue(tc.isPaused());
        assertEquals(done, tc.progressSize);

        setWifi(true);
        await(tc::isSeeding);
        assertSameFiles();
    }

    @Test
    public void removeDeletesTheFilesOnlyWhenAsked() throws Exception {
        DownloadService.AddTorrent(context, seeder.getTorrentFile().getPath(), 0, 0, -1, save.getPath(), null, false, "test");
        TorrentContainer tc = DownloadService.getTorrentContainer(NAME);
        await(tc::isSeeding);

        // Mode 0 removes only the entry, so the downloaded files still match; mode 1 below also
        // deletes them.
        DownloadService.RemoveTorrent(context, tc.Name, 0);
        assertTrue(DownloadService.getTorrentsList().isEmpty());
        assertSameFiles();

        DownloadService.AddTorrent(context, seeder.getTorrentFile().getPath(), 0, 0, -1, save.getPath(), null, false, "test");
        await(DownloadService.getTorrentContainer(NAME)::isSeeding);
        // tc.Name is the torrent file path, which the re-added container shares, so this removes
        // the new entry.
        DownloadService.RemoveTorrent(context, tc.Name, 1);
        assertTrue(DownloadService.getTorrentsList().isEmpty());
        // Polled rather than asserted at once, so the deletion may finish during the following
        // polls.
        await(() -> !new File(save, NAME).exists());
    }

    @Test
    public void batteryLowPausesAllAndBatteryOkayResumes() throws Exception {
        DownloadService.AddTorrent(context, seeder.getTorrentFile().getPath(), 0, 0, -1, save.getPath(), null, false, "test");
        TorrentContainer tc = DownloadService.getTorrentContainer(NAME);
        await(tc::isSeeding);

        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        await(tc::isPaused);
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        await(tc::isSeeding);
    }

    @Test
    public void bootStartsTheServiceOnlyWithAutostart() {
        Application app = (Application) context;
        // Clears the start recorded by setUp, so only starts caused by the boot broadcast are
        // seen.
        shadowOf(app).clearStartedServices();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast to its receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("preferences_auto_start", true).commit();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private void assertSameFiles() throws Exception {
        // Compares each source file with the file of the same name under save/NAME, the folder
        // named after the torrent.
        for (File f : data.listFiles()) {
            assertArrayEquals(Files.readAllBytes(f.toPath()),
                    Files.readAllBytes(new File(new File(save, NAME), f.getName()).toPath()));
        }
    }

    private void setWifi(boolean on) {
        Polls.setWifi(context, on);
    }

    /** Runs the service's one-second poll while the engine works, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        Polls.await(condition, 30000);
    }
}
