/*
 * Checks ShareUtils' popup menu on a torrent that DownloadService has fully fetched from a local
 * Seeder. setUp writes the seed files, starts the seeder and the service, adds the torrent to the
 * default save path and waits for completion before building a host activity with an anchor view.
 * The share test follows the file picker's result back into the host and checks the content URI it
 * hands on. The copy test waits for the completion toast and compares the copies in Downloads.
 * Helpers click popup items by title, bind RecyclerView rows directly and poll conditions.
 */
package com.obsatec.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatec.android.R;
import com.obsatec.android.activity.AppActivity;
import com.obsatec.android.activity.SelectFileInTorrentActivity;
import com.obsatec.android.libtorrent.Polls;
import com.obsatec.android.libtorrent.Seeder;
import com.obsatec.android.preferences.PreferencesFragment;
import com.obsatec.android.service.DownloadService;
import com.obsatec.android.torrents.TorrentContainer;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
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
import org.robolectric.shadows.ShadowToast;

/**
 * The share menu of a downloaded torrent (from a seeder on 127.0.0.1): pick one of its files and
 * hand it to another app, or copy its files to Downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {

    /**
     * NAME is the torrent's folder, used to look up the container and to find the copies under the
     * save path and in Downloads.
     */
    private static final String NAME = "Album";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private Seeder seeder;
    private File data;
    private File save;
    private ServiceController<DownloadService> controller;
    private AppActivity host;
    private View anchor;

    @Before
    public void setUp() throws Exception {
        data = temp.newFolder("seed", NAME);
        // The folder gets the files track0.bin and track1.bin, the names the asserts below expect.
        Seeder.writeFiles(data, "track", 2, 2 * Seeder.PIECE_SIZE + 77, 5);
        seeder = Seeder.start(data);
        Polls.setWifi(context, true);
        PreferencesFragment.setOnWifi(context, true);
        // The controller is kept so tearDown can reach the running service instance.
        controller = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);

        save = context.getExternalFilesDir(null); // the default save path
        // This adds the seeder's .torrent file with save as its target, so the data lands in
        // save/Album.
        DownloadService.AddTorrent(context, seeder.getTorrentFile().getPath(), 0, 0L, -1, save.getPath(),
                new byte[]{1, 1}, false, "file");
        TorrentContainer tc = DownloadService.getTorrentContainer(NAME);
        // Both share and copy read the finished files, so setUp waits for 100 percent and for the
        // per-file sizes to be known.
        await(() -> tc.Progress == 100 && tc.filesDownloadedSizes != null);

        host = Robolectric.buildActivity(AppActivity.class).setup().get();
        anchor = new View(host);
        // A plain view as content gives the popup menu an anchor attached to a window.
        host.setContentView(anchor);
    }

    @After
    public void tearDown() {
        // Torrents are removed through the service before the seeder closes.
        controller.get().FinalRemoveTorrents();
        seeder.close();
    }

    @Test
    public void sharingPicksAFileOfTheTorrentAndHandsItsContentUriOn() throws Exception {
        // The list of info hashes selects which torrents the menu acts on, here the single seeded
        // one.
        ShareUtils.shareTorrents(host, anchor, Collections.singletonList(seeder.getInfoHash()));
        clickMenuItem(R.string.share_menu_share_file_item);

        // The picker is started for a result, which is handed back by hand through receiveResult
        // below.
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(SelectFileInTorrentActivity.class.getName(), pick.getComponent().getClassName());
        SelectFileInTorrentActivity select = Robolectric.buildActivity(SelectFileInTorrentActivity.class, pick)
                .setup().get();
        // Idling lets the picker fill its adapter before rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = select.findViewById(R.id.file_list);

        // the torrent's folder, then its files (after "..")
        assertEquals(1, list.getAdapter().getItemCount());
        // row binds a holder straight from the adapter, so the check does not depend on the list's
        // layout.
        RecyclerView.ViewHolder folder = row(list, 0);
        assertEquals(NAME, ((TextView) folder.itemView.findViewById(R.id.file_name)).getText().toString());
        folder.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Inside the folder the list shows ".." plus the two files, 3 rows.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("..", name(row(list, 0)));
        assertEquals("track0.bin", name(row(list, 1)));
        assertEquals("track1.bin", name(row(list, 2)));
        row(list, 2).itemView.performClick();

        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        // The path is relative to the save path: folder, then file name.
        assertEquals(NAME + "/track1.bin", result.getStringExtra("path"));
        assertTrue(result.getBooleanExtra("completed", false));

        // The result is delivered to the host by hand, since the two activities were built
        // separately.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, result);
        Intent share = shadowOf(host).getNextStartedActivity();
        Uri uri = share.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.obsatec.android.provider", uri.getAuthority());
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The read grant lets the receiving app open the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File file = new File(new File(save, NAME), "track1.bin");
        // FileProvider builds the same URI for save/Album/track1.bin, and that file's bytes match
        // the seeded original.
        assertEquals(FileProvider.getUriForFile(context, "com.obsatec.android.provider", file), uri);
        assertArrayEquals(Files.readAllBytes(new File(data, "track1.bin").toPath()), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void copyingCopiesTheFilesToDownloadsByteForByte() throws Exception {
        ShareUtils.shareTorrents(host, anchor, Collections.singletonList(seeder.getInfoHash()));
        clickMenuItem(R.string.share_menu_copy_torrent_to_download_item);

        String done = context.getString(R.string.copy_torrents_dialog_completed);
        // The copy runs off the main thread and its end shows only as a toast, so the test polls
        // for that text.
        await(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        File downloads = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), NAME);
        for (int i = 0; i < 2; i++) {
            assertArrayEquals(Files.readAllBytes(new File(data, "track" + i + ".bin").toPath()),
                    Files.readAllBytes(new File(downloads, "track" + i + ".bin").toPath()));
        }
        // The copy dialog is gone by the time the completion toast shows.
        assertTrue(host.getSupportFragmentManager().findFragmentByTag("CopyTorrentsDialogTag") == null);
    }

    /** Clicks the item with that title in the popup menu shown last. */
    private void clickMenuItem(int title) {
        // Idling first lets the popup be shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's ListView may sit inside other layouts, so it is searched for.
        ListView items = findList(popup.getContentView());
        String text = context.getString(title);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Each adapter item is a MenuItem, and its title is compared as a plain string.
            if (text.equals(String.valueOf(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                // The view is passed as null, and position and id are both i.
                items.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /**
     * This is a depth-first search that returns the first ListView in child order, or null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The method is public because StoreActivityTest imports it. The holder is created and bound
     * by the adapter but never attached to the list.
     */
    public static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static String name(RecyclerView.ViewHolder holder) {
        return ((TextView) holder.itemView.findViewById(R.id.file_name)).getText().toString();
    }

    /** Runs the main looper (and the service's one-second poll) until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The budget is 60 seconds for the whole torrent to finish.
        Polls.await(condition, 60000);
    }
}
