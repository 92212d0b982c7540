package com.obsatec.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.obsatec.android.core.AddTorrentParams;
import com.obsatec.android.fragments.MediaGetDownloadsFragment;
import com.obsatec.android.libtorrent.LibTorrent;
import com.obsatec.android.libtorrent.Polls;
import com.obsatec.android.preferences.PreferencesFragment;
import com.obsatec.android.service.DownloadService;
import com.obsatec.android.torrents.TorrentContainer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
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
import org.robolectric.shadows.ShadowToast;

import bt.bencoding.model.BEObject;
import bt.bencoding.serializers.BEParser;
import bt.bencoding.types.BEMap;

/**
 * Creating a torrent from a folder: the .torrent holds the SHA-1 hash of each piece, the app
 * seeds it, and a second client downloads it from the app's session on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateTorrentActivityTest {

    private static final String NAME = "Shots";
    /**
     * 32 KiB, the size picked on the spinner. The files are not multiples of it, so one piece
     * spans both files.
     */
    private static final int PIECE_SIZE = 32 * 1024;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private File data;
    private int port;
    private ServiceController<DownloadService> controller;
    private LibTorrent second;

    @Before
    public void setUp() throws Exception {
        data = temp.newFolder("share", NAME);
        // The fixed seed 11 gives the same file contents on every run.
        Random random = new Random(11);
        // The sizes are 99304 and 65529 bytes, 164833 in all. That is five full pieces and a last
        // piece of 993 bytes, so six hashes.
        int[] sizes = {3 * PIECE_SIZE + 1000, 2 * PIECE_SIZE - 7};
        for (int i = 0; i < sizes.length; i++) {
            byte[] bytes = new byte[sizes[i]];
            random.nextBytes(bytes);
            Files.write(new File(data, "shot" + i + ".bin").toPath(), bytes);
        }
        // the app's session listens on a known port, which the second client is told
        try (ServerSocket socket = new ServerSocket(0)) {
            // The socket only finds a free port. It is closed before the service starts, which
            // leaves the port free for the app to bind.
            port = socket.getLocalPort();
        }
        // commit writes synchronously, so the port is in place before the service is created
        // below.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("preferences_listen_port", String.valueOf(port)).commit();
        Polls.setWifi(context, true);
        PreferencesFragment.setOnWifi(context, true);
        controller = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        // second is null in the other test, and when a test fails before creating it, hence the
        // check.
        if (second != null && second.NewIsTorrentInList(NAME)) {
            second.RemoveTorrent(NAME, 0);
        }
        controller.get().FinalRemoveTorrents();
    }

    @Test
    public void aCreatedTorrentIsSeededAndDownloadedByAnotherClient() throws Exception {
        CreateTorrentActivity create = Robolectric.buildActivity(CreateTorrentActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.file_or_dir_path)).setText(data.getPath());
        ((EditText) create.findViewById(R.id.comments)).setText("holiday shots");
        // 16 KiB doubling after "Auto": 32 KiB
        ((Spinner) create.findViewById(R.id.pieces_size)).setSelection(2);
        shadowOf(create).clickMenuItem(R.id.create_torrent_dialog_create_menu);
        await(create::isFinishing);
        // RESULT_OK comes only when creation succeeded; getResult then holds the params.
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        AddTorrentParams params = CreateTorrentActivity.getResult();
        // The download path is the parent of the shared folder, so a session adding the torrent
        // finds the files under NAME there.
        assertEquals(data.getParent(), params.pathToDownload);

        // the .torrent: bencoded, the comment, the piece size and a SHA-1 hash per piece
        Map<String, BEObject<?>> torrent;
        // params.source is the path of the created .torrent file.
        try (BEParser parser = new BEParser(Files.readAllBytes(new File(params.source).toPath()))) {
            torrent = parser.readMap().getValue();
        }
        // Bencoded strings come back as bytes and are decoded here as UTF-8.
        assertEquals("holiday shots", new String((byte[]) torrent.get("comment").getValue(), "UTF-8"));
        Map<String, BEObject<?>> info = ((BEMap) torrent.get("info")).getValue();
        assertEquals(NAME, new String((byte[]) info.get("name").getValue(), "UTF-8"));
        // piece length is a bencoded integer, read through Number.
        assertEquals(PIECE_SIZE, ((Number) info.get("piece length").getValue()).intValue());
        // pieces is the 20-byte SHA-1 digests joined one after another: 120 bytes for six pieces.
        assertArrayEquals(pieceHashes(), (byte[]) info.get("pieces").getValue());

        // the list takes the result under its request code 3 and posts it; MainActivity adds it: it seeds
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs pending main-thread work so the fragment container holds the downloads fragment.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment downloads = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ((MediaGetDownloadsFragment) downloads).getFragment().onActivityResult(3, Activity.RESULT_OK, null);
        // Runs the work posted after the result, after which the service lists the torrent under
        // NAME.
        shadowOf(Looper.getMainLooper()).idle();
        TorrentContainer tc = DownloadService.getTorrentContainer(NAME);
        assertNotNull(tc);
        // Waits until the app's session seeds the torrent; the second client needs it as its peer.
        await(tc::isSeeding);

        // a second client, told the app's address by a magnet's x.pe, downloads the created file
        second = new LibTorrent();
        // A fresh state folder, ending in a separator, keeps the second session apart from the
        // app's.
        second.InitLibtorrent(temp.newFolder("state").getPath() + "/");
        second.SetSession(0, 0, 0);
        second.SetSessionOptions(false, false, false);
        String magnet = "magnet:?xt=urn:btih:" + tc.infoHash + "&x.pe=127.0.0.1:" + port;
        assertNotNull(second.TorrentFromMagnetX(temp.newFolder("magnets").getPath(), magnet));
        File download = temp.newFolder("download");
        // Adds the created .torrent itself, so the second session has the metadata and needs only
        // the data from the app.
        assertTrue(second.AddTorrent(download.getPath(), params.source, 1, null));
        // Seeding in the second session is the signal that the download has finished, after which
        // the files are compared.
        await(() -> second.GetTorrentState(NAME) == LibTorrent.STATE_SEEDING);
        for (String name : new String[]{"shot0.bin", "shot1.bin"}) {
            assertArrayEquals(Files.readAllBytes(new File(data, name).toPath()),
                    Files.readAllBytes(new File(new File(download, NAME), name).toPath()));
        }
    }

    @Test
    public void anEmptySourceIsRefused() {
        CreateTorrentActivity create = Robolectric.buildActivity(CreateTorrentActivity.class).setup().get();
        // With the path field left empty, the create action is refused at once, so no waiting is
        // needed before the checks.
        shadowOf(create).clickMenuItem(R.id.create_torrent_dialog_create_menu);
        assertFalse(create.isFinishing());
        assertEquals(context.getString(R.string.file_or_folder_not_found), ShadowToast.getTextOfLatestToast());
    }

    /** The SHA-1 of each piece of the folder's files, in name order, one after the other. */
    private byte[] pieceHashes() throws Exception {
        // The files are joined in name order, the order the torrent lays them out, so pieces cross
        // file boundaries as the torrent's do.
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (String name : new String[]{"shot0.bin", "shot1.bin"}) {
            all.write(Files.readAllBytes(new File(data, name).toPath()));
        }
        byte[] bytes = all.toByteArray();
        ByteArrayOutputStream hashes = new ByteArrayOutputStream();
        // Steps one piece at a time, and Math.min cuts the last slice short. Offset 163840 takes
        // bytes up to 164833, which is 993 bytes.
        for (int offset = 0; offset < bytes.length; offset += PIECE_SIZE) {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(Arrays.copyOfRange(bytes, offset, Math.min(bytes.length, offset + PIECE_SIZE)));
            hashes.write(sha1.digest());
        }
        return hashes.toByteArray();
    }

    /** Runs the main looper (and the service's one-second poll) until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The wait is limited to 60000 ms, one minute.
        Polls.await(condition, 60000);
    }
}
