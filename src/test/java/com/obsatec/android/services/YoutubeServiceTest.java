/*
 * Drives YoutubeService end to end under Robolectric, where add and delete only record a start
 * intent that runNextServiceCommand then runs through a freshly created service. Because downloads
 * finish off the test thread, await polls the service's stored list while advancing the main
 * looper until a task reaches the wanted status. A local HttpServer answers every path with the
 * same random clip, so a finished file can be compared byte for byte. setUp turns Wi-Fi and
 * charging on. The gating tests switch one of them off, check that the task waits, then restore it
 * and replay the matching receiver's broadcast.
 */
package com.obsatec.android.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;

import com.obsatec.android.R;
import com.obsatec.android.receivers.PowerReceiver;
import com.obsatec.android.receivers.WifiReceiver;
import com.obsatec.android.settings.SettingsManager;
import com.obsatec.android.utils.Json;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The video downloads service keeps its tasks in its file, and its Wi-Fi-only and charging-only
 * rules hold a new task back until the receivers report Wi-Fi or a charger. The downloader
 * (the youtubedl stand-in) fetches each task's URL from a server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class YoutubeServiceTest {

    /**
     * Each test gets a fresh folder for the downloaded clip, and it is deleted afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * This is the body of every response the server sends, and the tests compare downloads against
     * this same array.
     */
    private final byte[] clip = new byte[300 * 1024];
    /**
     * A new server is made per test and stopped in tearDown.
     */
    private HttpServer server;
    /**
     * The URL ends in "/", so tests append the task id as the path.
     */
    private String url;
    private File video;

    @Before
    public void setUp() throws Exception {
        // The fixed seed makes the bytes repeatable. Only their equality with the download is
        // checked, never their values.
        new Random(3).nextBytes(clip);
        // Port 0 lets the system pick a free port, which is read back when url is built. A backlog
        // of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" matches every path, so url + "v1", url + "v4" and the rest all return
        // the same clip.
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "video/x-matroska");
            // Passing the exact length sends a fixed-length body rather than a chunked one.
            exchange.sendResponseHeaders(200, clip.length);
            exchange.getResponseBody().write(clip);
            // Closing ends the exchange, and without it the client would keep waiting for the
            // response to finish.
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        video = new File(temp.getRoot(), "clip.mkv");
        // Both conditions start as met, so tests that don't change a setting download at once.
        setWifi(true);
        setCharger(BatteryManager.BATTERY_PLUGGED_AC);
    }

    @After
    public void tearDown() {
        // stop(0) returns without waiting for open exchanges, so each test leaves no server
        // behind.
        server.stop(0);
    }

    @Test
    public void keepsItsTasksInItsFile() throws Exception {
        YoutubeService.add(context, "v1", url + "v1", video.getPath(), "137", 3L, null, 0L, "First clip");
        // add only queued a start intent, and nothing runs until this replays it through the
        // service.
        runNextServiceCommand();
        // The download finishes on another thread, so this polls instead of asserting straight
        // after the command.
        await("v1", "completed");
        assertArrayEquals(clip, Files.readAllBytes(video.toPath()));

        // The raw file is read, not YoutubeService.get, so this checks what was persisted as a
        // JSON array under filesDir.
        JSONArray stored = new JSONArray(new String(Files.readAllBytes(new File(context.getFilesDir(), "youtubeService.json").toPath())));
        assertEquals(1, stored.length());
        assertEquals("First clip", Json.getString(stored.getJSONObject(0), "title"));
        assertEquals(video.getPath(), Json.getString(stored.getJSONObject(0), "path"));

        // a new service reads the list back from the file and deletes from it
        YoutubeService.delete(context, new ArrayList<>(Collections.singletonList("v1")), true);
        runNextServiceCommand();
        // After the delete the file holds exactly "[]". Passing true also removed the downloaded
        // clip from disk, as the last assert shows.
        assertEquals("[]", new String(Files.readAllBytes(new File(context.getFilesDir(), "youtubeService.json").toPath())));
        assertEquals(0, YoutubeService.get(context).length());
        assertTrue(!video.exists());
    }

    @Test
    public void aDownloadCutOffWhenTheProcessEndedRunsAgain() throws Exception {
        // the file as the download left it
        JSONObject task = new JSONObject().put("id", "v4").put("url", url + "v4").put("path", video.getPath())
                .put("videoFormatId", "137").put("title", "Fourth clip").put("status", "downloading");
        // This is written before any service exists, leaving v4 in status "downloading" as if the
        // process had died mid-transfer.
        Files.write(new File(context.getFilesDir(), "youtubeService.json").toPath(),
                new JSONArray().put(task).toString().getBytes(StandardCharsets.UTF_8));
        // Only v5 is added, so v4 completing proves the service picked up the interrupted task
        // from the file and ran it again.
        YoutubeService.add(context, "v5", url + "v5", new File(temp.getRoot(), "v5.mkv").getPath(), "137", 3L, null, 0L, "Fifth clip");
        runNextServiceCommand();
        await("v4", "completed");
        assertArrayEquals(clip, Files.readAllBytes(video.toPath()));
        await("v5", "completed");
        // Both tasks and their files are removed through the same delete path the first test
        // checks.
        YoutubeService.delete(context, new ArrayList<>(List.of("v4", "v5")), true);
        runNextServiceCommand();
    }

    @Test
    public void wifiOnlyWaitsForWifi() throws Exception {
        // commit writes synchronously, so the setting is in place before the service reads it.
        SettingsManager.getPreferences(context).edit().putBoolean(context.getString(R.string.pref_key_wifi_only), true).commit();
        // The active network stays connected but becomes mobile, so only the Wi-Fi rule holds the
        // task back.
        setWifi(false);
        YoutubeService.add(context, "v2", url + "v2", video.getPath(), "137", 3L, null, 0L, "Second clip");
        runNextServiceCommand();
        // No await is needed here: the command must already have stored "waiting" when
        // startCommand returns.
        assertEquals("waiting", status("v2"));

        setWifi(true);
        // The receiver is called directly with a connectivity broadcast. It starts the service
        // again, which the next line runs.
        new WifiReceiver().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runNextServiceCommand();
        await("v2", "completed");
    }

    @Test
    public void chargingOnlyWaitsForTheCharger() throws Exception {
        SettingsManager.getPreferences(context).edit()
                .putBoolean(context.getString(R.string.pref_key_download_and_upload_only_when_charging), true).commit();
        // A plugged value of 0 means no charger.
        setCharger(0);
        YoutubeService.add(context, "v3", url + "v3", video.getPath(), "137", 3L, null, 0L, "Third clip");
        runNextServiceCommand();
        assertEquals("waiting", status("v3"));

        setCharger(BatteryManager.BATTERY_PLUGGED_USB);
        // The same pattern as the Wi-Fi case, through PowerReceiver and a power-connected
        // broadcast.
        new PowerReceiver().onReceive(context, new Intent(Intent.ACTION_POWER_CONNECTED));
        runNextServiceCommand();
        await("v3", "completed");
    }

    private void runNextServiceCommand() {
        // This takes the oldest start intent Robolectric recorded since the last call.
        Intent intent = shadowOf(context).getNextStartedService();
        // startCommand passes flags 0 and start id 1, as a first delivery of a startService would.
        Robolectric.buildService(YoutubeService.class, intent).create().startCommand(0, 1);
    }

    private String status(String id) {
        // Status comes from YoutubeService.get, the service's stored list. A missing id returns
        // null, which await treats as not yet.
        JSONArray tasks = YoutubeService.get(context);
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject task = tasks.optJSONObject(i);
            if (id.equals(Json.getString(task, "id"))) {
                return Json.getString(task, "status");
            }
        }
        return null;
    }

    private void await(String id, String status) throws InterruptedException {
        // The budget is 20 seconds. If it runs out, the final assertEquals reports the last status
        // seen.
        long end = System.currentTimeMillis() + 20000;
        while (!status.equals(status(id)) && System.currentTimeMillis() < end) {
            // Sleeping gives the download thread real time, while idleFor advances the main
            // looper's clock by 100 ms so delayed posts also run.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(status, status(id));
    }

    private void setWifi(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(ConnectivityManager.class);
        // The network is always connected and available with subtype 0, and only its type changes
        // between Wi-Fi and mobile.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void setCharger(int plugged) {
        // The broadcast is sticky, so it stays as the current battery state for later readers, and
        // each call replaces the previous one. Level 80 of scale 100 stays fixed so only the
        // plugged value differs.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
    }
}
