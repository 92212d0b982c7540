/*
 * Robolectric tests of the add torrent screen, run against a real DownloadService and a Seeder on
 * the loopback address. Each test gets fresh temporary folders: one with three seeded files, one
 * for downloads. setUp turns on both Wi-Fi flags before the service is created. tearDown removes
 * the service's torrents and then closes the seeder. Robolectric only records started activities,
 * so the tests build screens by hand from the recorded intents and hand results back with
 * receiveResult.
 */
package com.obsatec.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatec.android.activity.ActivityResult;
import com.obsatec.android.core.AddTorrentParams;
import com.obsatec.android.libtorrent.Polls;
import com.obsatec.android.libtorrent.Seeder;
import com.obsatec.android.preferences.PreferencesFragment;
import com.obsatec.android.service.DownloadService;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The add torrent screen: a .torrent file and a magnet link against a seeder on 127.0.0.1, and a
 * broken file.
 */
@RunWith(RobolectricTestRunner.class)
public class AddTorrentActivityTest {

    /**
     * NAME is both the seeded folder and the torrent name the screen shows.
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
        // Writes three files, track0.bin to track2.bin; the row positions and priorities checked
        // below rely on that count.
        Seeder.writeFiles(data, "track", 3, 2 * Seeder.PIECE_SIZE, 5);
        seeder = Seeder.start(data);
        save = temp.newFolder("downloads");
        Polls.setWifi(context, true);
        PreferencesFragment.setOnWifi(context, true);
        // startCommand(0, 1) means no flags and start id 1; the service is running before any
        // screen needs it.
        controller = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        // The service's torrents are removed first, then the seeder is closed.
        controller.get().FinalRemoveTorrents();
        seeder.close();
    }

    @Test
    public void aTorrentFileOfAViewIntentIsAddedWithTheChosenFilesAndPathAndDownloads() throws Exception {
        // the VIEW intent's data reaches the main activity, which opens the add screen
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(seeder.getTorrentFile()))).setup().get();
        // The recorded intent is reused twice: to build the add screen, and to hand its result
        // back to main.
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityResult.AddTorrentActivity, open.requestCode);
        AddTorrentActivity add = Robolectric.buildActivity(AddTorrentActivity.class, open.intent).setup().get();
        TextView name = add.findViewById(R.id.torrent_name);
        // The name is filled in later, so the test waits for it instead of reading it at once.
        await(() -> NAME.equals(name.getText().toString()));

        // the save path comes from the folder chooser
        add.findViewById(R.id.upload_torrent_into).performClick();
        // The chooser's result carries the chosen folder under the "path" extra, and receiveResult
        // delivers it as onActivityResult would.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("path", save.getPath()));
        assertEquals(save.getPath(), ((TextView) add.findViewById(R.id.upload_torrent_into)).getText().toString());

        // open the torrent's folder and leave its last file out
        ListView files = add.findViewById(R.id.file_list);
        // Row 0 is the torrent's folder. Clicking it lists the folder's contents: ".." at row 0
        // and track0 to track2 at rows 1 to 3.
        files.performItemClick(null, 0, 0);
        assertEquals("..", ((TextView) row(files, 0).findViewById(R.id.file_name)).getText().toString());
        View last = row(files, 3);
        assertEquals("track2.bin", ((TextView) last.findViewById(R.id.file_name)).getText().toString());
        ((CheckBox) last.findViewById(R.id.file_selected)).setChecked(false);

        shadowOf(add).clickMenuItem(R.id.add_torrent_dialog_add_menu);
        assertTrue(add.isFinishing());
        // Forwards the finished screen's code and data to main, which adds the torrent to the
        // service.
        shadowOf(main).receiveResult(open.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

        TorrentContainer tc = DownloadService.getTorrentContainer(NAME);
        assertEquals(save.getPath(), tc.SavePath);
        // Priorities follow the file order: track0 and track1 at 1, and the unchecked track2 at 0.
        assertArrayEquals(new byte[]{1, 1, 0}, tc.filesPriorities);
        await(() -> tc.Progress == 100);
        // Only track0 and track1 are compared, since track2 was left out.
        for (int i = 0; i < 2; i++) {
            assertArrayEquals(Files.readAllBytes(new File(data, "track" + i + ".bin").toPath()),
                    Files.readAllBytes(new File(new File(save, NAME), "track" + i + ".bin").toPath()));
        }
    }

    @Test
    public void aMagnetGetsItsMetadataFromTheSeeder() throws Exception {
        // The magnet is the screen's data directly, with no MainActivity in between. The name
        // appears only once the metadata has come from the seeder.
        AddTorrentActivity add = Robolectric.buildActivity(AddTorrentActivity.class,
                new Intent().setData(Uri.parse(seeder.getMagnet()))).setup().get();
        TextView name = add.findViewById(R.id.torrent_name);
        await(() -> NAME.equals(name.getText().toString()));
        ListView files = add.findViewById(R.id.file_list);
        // Row 0 is the torrent's own folder, not yet opened.
        assertEquals(NAME, ((TextView) row(files, 0).findViewById(R.id.file_name)).getText().toString());

        shadowOf(add).clickMenuItem(R.id.add_torrent_dialog_add_menu);
        // getResult is static, so the params are read without going through an activity result.
        AddTorrentParams params = AddTorrentActivity.getResult();
        assertTrue(params.fromMagnet);
        // The info hash computed from params.source matches the seeder's, which ties the magnet to
        // the seeded torrent.
        assertEquals(seeder.getInfoHash(), DownloadService.libTorrent.NewGetInfoHash(params.source, null));
    }

    @Test
    public void aBrokenFileIsRefused() throws Exception {
        File broken = temp.newFile("broken.torrent");
        Files.write(broken.toPath(), "not a torrent".getBytes());
        AddTorrentActivity add = Robolectric.buildActivity(AddTorrentActivity.class,
                new Intent().setData(Uri.fromFile(broken))).setup().get();
        // The screen finishes later, so the test waits before checking the result code and the
        // toast.
        await(add::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
        assertEquals(context.getString(R.string.toast_error_open_torrent), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Asks the adapter for a new view of that position, so the check does not depend on which rows
     * the list has laid out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Runs the main looper (and the service's one-second poll) until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The wait is limited to 60000 ms, one minute.
        Polls.await(condition, 60000);
    }
}
