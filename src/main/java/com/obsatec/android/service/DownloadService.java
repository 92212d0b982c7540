/*
 * Runs the torrent engine inside a foreground service and keeps the app's torrent list in a static
 * list that is saved to and restored from the "torrents" SQLite table. onCreate starts the engine
 * in the app's files folder, shows the foreground notification and starts a one-second loop. On
 * each pass the loop applies the Wi-Fi and charging pause rules, copies engine state into each
 * TorrentContainer, updates the notification and posts a refresh notice to
 * TorrentTaskServiceReceiver. onStartCommand applies session settings from preferences and re-adds
 * the saved torrents. AddTorrent, RemoveTorrent, onUnbind and onDestroy write the list back. The
 * engine and the list are static, so the static helpers act on the same session that the loop
 * watches.
 */
package com.obsatec.android.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obsatec.android.MainActivity;
import com.obsatec.android.MediaGetApplication;
import com.obsatec.android.R;
import com.obsatec.android.splashscreen.SplashScreenActivity;
import com.obsatec.android.file.StorageOptions;
import com.obsatec.android.libtorrent.LibTorrent;
import com.obsatec.android.receivers.TorrentTaskServiceReceiver;
import com.obsatec.android.preferences.PreferencesFragment;
import com.obsatec.android.torrents.TorrentContainer;
import com.obsatec.android.torrents.TorrentsSQLHelper;
import com.obsatec.android.utils.Utils;
import com.obsatec.android.utils.Utils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class DownloadService extends Service {
    private Handler mHandler;
    private Runnable mRunnable;

    /**
     * Lies outside the 0 to 9 range of the state codes below.
     */
    public static final int TORRENT_STATE_UNKNOWN = -1;

    public static final int ICON_DEFAULT = R.mipmap.ic_launcher;
    public static final int ICON_DOWNLOAD = R.drawable.dl;
    public static final int ICON_UPLOAD = R.drawable.up;

    /**
     * State codes that libTorrent.GetTorrentState returns; the refresh loop tests only
     * DOWNLOADING, FINISHED and SEEDING directly.
     */
    public static final int TORRENT_STATE_QUEUED_FOR_CHECKING = 0;
    public static final int TORRENT_STATE_CHECKING_FILES = 1;
    public static final int TORRENT_STATE_DOWNLOADING_METADATA = 2;
    public static final int TORRENT_STATE_DOWNLOADING = 3;
    public static final int TORRENT_STATE_FINISHED = 4;
    public static final int TORRENT_STATE_SEEDING = 5;
    public static final int TORRENT_STATE_ALLOCATING = 6;
    public static final int TORRENT_STATE_CHECKING_RESUME_DATA = 7;
    public static final int TORRENT_STATE_PAUSED = 8;
    public static final int TORRENT_STATE_QUEUED = 9;

    /**
     * Milliseconds between refresh passes, counted from the end of one pass, so the real period is
     * this plus the time a pass takes.
     */
    private static final int mRefreshListTime = 1000;

    /**
     * Created when the class loads, but InitLibtorrent is called only in onCreate.
     */
    public static LibTorrent libTorrent = new LibTorrent();
    /**
     * Walked by the refresh loop and by StoreTorrentsToDB, and changed by AddTorrent,
     * RemoveTorrent and FinalRemoveTorrents.
     */
    private static ArrayList<TorrentContainer> mTorrentsList = new ArrayList<TorrentContainer>();

    /**
     * Null until onCreate has run at least once.
     */
    private static DownloadService sInstance;

    public static DownloadService getInstance() {
        return sInstance;
    }

    /**
     * Falls back to the root of external storage when the public Downloads folder does not exist;
     * the returned path has no trailing separator.
     */
    public static String getDownloadsFolderPath() {
        File dlFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return dlFolder.exists() ? dlFolder.getPath() : Environment.getExternalStorageDirectory().getPath();
    }

    @Override
    public void onCreate() {
        log("onCreate");
        // Set before anything else so getInstance returns this object while the rest of setup
        // runs.
        sInstance = this;

        // getExternalFilesDir returns null when external storage is unavailable, so internal
        // storage is used instead; the engine gets the path with a trailing "/".
        File path = getExternalFilesDir(null);
        if (path == null) {
            path = getFilesDir();
        }
        libTorrent.InitLibtorrent(path.getAbsolutePath() + "/");

        // Notification channels exist only from API 26; the channel must exist before
        // startForeground posts to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager().createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    getString(R.string.service_notification_title), NotificationManager.IMPORTANCE_LOW));
        }

        // showMainNotification also calls notify under the same ID, so each later call replaces
        // this foreground notification.
        startForeground(FOREGROUND_NOTIFICATION_ID,
                showMainNotification(getString(R.string.service_notification_text_idle), R.mipmap.ic_launcher, null));

        // The Handler binds to the looper of the thread running onCreate, so every pass runs on
        // that thread.
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                try
                {
                    // Preferences and connectivity are read once per pass, so a settings change
                    // takes effect within about a second.
                    boolean isDownloadOnlyOnWifi = PreferencesFragment.isOnWifi(DownloadService.this);
                    boolean isWifiConnected = Utils2.isWifiConnected(DownloadService.this);
                    boolean isDownloadOnlyOnCharge = PreferencesFragment.isOnCharge(DownloadService.this);
                    boolean isPlugged = Utils2.isPlugged(DownloadService.this);

                    boolean pause;

                    int icon = R.mipmap.ic_launcher;
                    long overallDownloaded = 0;
                    long overallSize = 0;
                    boolean isDownloaded = false;

                    for (TorrentContainer torrentContainer : mTorrentsList) {

                        // The same pause decision applies to every torrent in a pass; for example,
                        // with Wi-Fi-only on and Wi-Fi off, every torrent is paused on every pass
                        // until Wi-Fi returns.
                        if ((isDownloadOnlyOnWifi && !isWifiConnected) || (isDownloadOnlyOnCharge && !isPlugged)) {
                            pause = true;
                        } else {
                            pause = false;
                        }

                        if (pause) {
                            torrentContainer.pauseFromService(DownloadService.this);
                        } else {
                            torrentContainer.resumeFromService(DownloadService.this);
                        }

                        //Заполним поля торрента
                        torrentContainer.progressSize = libTorrent.GetTorrentProgressSize(torrentContainer.ContentName);
                        torrentContainer.Progress = libTorrent.GetTorrentProgress(torrentContainer.ContentName);

                        // The old state is kept so that a finished download is seen only on the
                        // pass where the state changes from DOWNLOADING to FINISHED or SEEDING,
                        // which stops the notice and the analytics event from repeating each
                        // second.
                        int oldState = torrentContainer.state;
                        torrentContainer.state = libTorrent.GetTorrentState(torrentContainer.ContentName);

                        if (oldState == TORRENT_STATE_DOWNLOADING
                                && (torrentContainer.state == TORRENT_STATE_FINISHED
                                || torrentContainer.state == TORRENT_STATE_SEEDING)) {
                            // torrent finished
                            if (PreferencesFragment.isNotificationsEnabled(DownloadService.this)) {
                                // showNotification checks the same preference again itself.
                                showNotification(torrentContainer.ContentName);
                            }
                            // Sends an analytics event labelled with the way the torrent was
                            // added.
                            Tracker tracker = ((MediaGetApplication) getApplication()).getDefaultTracker();
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Download_Actions")
                                    .setAction("Torrent_Downloaded")
                                    .setLabel(torrentContainer.addType)
                                    .build());
                        }
                        // The sizes are added before this pass updates them further down, so the
                        // totals use the figures stored on the previous pass.
                        if (torrentContainer.state == TORRENT_STATE_DOWNLOADING
                                || torrentContainer.state == TORRENT_STATE_FINISHED
                                || torrentContainer.state == TORRENT_STATE_SEEDING) {
                            overallDownloaded += torrentContainer.ActualDownloadingSize;
                            overallSize += torrentContainer.ActualTotalSize;
                            // The percentage is shown only when at least one torrent is actually
                            // downloading, not only finished or seeding.
                            if (torrentContainer.state == TORRENT_STATE_DOWNLOADING) {
                                isDownloaded = true;
                            }
                        }

                        // The array must have at least five entries; a shorter array throws, and
                        // the catch below drops the rest of the pass.
                        long[] statusArray = libTorrent.GetTorrentStatusArray(torrentContainer.ContentName);
                        torrentContainer.DownloadRate = statusArray[0];
                        torrentContainer.UploadRate = statusArray[1];
                        torrentContainer.UploadedSize = statusArray[2];
                        torrentContainer.numSeeds = statusArray[3];
                        torrentContainer.numPeers = statusArray[4];

                        // For magnet torrents only TotalSize is refreshed here; ActualTotalSize
                        // and the per-file arrays are left as they are.
                        if (torrentContainer.isMagnetLink) {
                            torrentContainer.TotalSize = (long) libTorrent.GetTorrentSizeByHandle(torrentContainer.SavePath, torrentContainer.Name);
                        } else {
                            torrentContainer.ActualTotalSize = libTorrent.GetActualTorrentSizeInBytes(torrentContainer.ContentName);
                            torrentContainer.filesPriorities = libTorrent.GetTorrentFilesPriority(torrentContainer.ContentName);
                            torrentContainer.filesNames = libTorrent.GetTorrentFilesPath(torrentContainer.ContentName);
                            torrentContainer.filesTotalSizes = libTorrent.GetTorrentFilesSize(torrentContainer.ContentName);
                            torrentContainer.filesDownloadedSizes = libTorrent.GetTorrentFilesProgress(torrentContainer.ContentName);

                            // Called after the per-file fields above have been set on this pass.
                            torrentContainer.updateActualDownloadingSize();
                        }

                        // With torrents [seeding, downloading] the icon goes to upload and then to
                        // download; with [downloading, seeding] it stays on download.
                        if (torrentContainer.isActive()) {
                            // Any downloading torrent shows the download icon; seeding shows upload only if none is downloading
                            if (torrentContainer.isDownloading()) {
                                icon = R.drawable.dl;
                            } else if (torrentContainer.isSeeding() && icon == R.mipmap.ic_launcher) {
                                icon = R.drawable.up;
                            }
                        }

                        // Only a torrent that is not paused by the rules above is restarted.
                        if (!pause && torrentContainer.state == TORRENT_STATE_DOWNLOADING) {
                            // fix torrent which stale on "downloading" state
                            if (torrentContainer.progressSize == 0
                                    || (torrentContainer.numSeeds == 0 && torrentContainer.numPeers == 0)) {
                                // if Lt doesn't make progress or there are no peers,
                                // stop and resume torrent to ask trackers again
                                if (System.currentTimeMillis() - torrentContainer.resumeTimestamp > 5000) {
                                    // The timestamp limits restarts to one every 5000 ms per
                                    // torrent; with one-second passes, a stuck torrent is paused
                                    // and resumed about every sixth pass.
                                    torrentContainer.resumeTimestamp = System.currentTimeMillis();
                                    libTorrent.PauseTorrent(torrentContainer.ContentName);
                                    libTorrent.ResumeTorrent(torrentContainer.ContentName);
                                    log("ping torrent");
                                }
                            }
                        }
                    }

                    // The icon still being the launcher icon means no active torrent is
                    // downloading or seeding.
                    String notificationText = getString(R.string.service_notification_text_idle);
                    String percentage = null;

                    if (icon != R.mipmap.ic_launcher) {
                        String DL = getString(R.string.label_dl) + " " + StorageOptions.calculateSize(DownloadService.this, libTorrent.GetSessionDownloadRate()) + getString(R.string.label_per_second);
                        String UL = getString(R.string.label_ul) + " " + StorageOptions.calculateSize(DownloadService.this, libTorrent.GetSessionUploadRate()) + getString(R.string.label_per_second);
                        notificationText = DL + " " + UL;
                        if (isDownloaded && overallSize > 0) {
                            // For example, 250 of 1000 bytes gives 100.0F * 250 / 1000 = 25.0,
                            // shown as "25%"; the overallSize check skips the percentage when the
                            // total is zero.
                            percentage = String.format(Locale.getDefault(), "%.0f%%", 100.0F * overallDownloaded / overallSize);
                        }
                        showMainNotification(notificationText, icon, percentage);
                        // The flag stays true while torrents are active, so the first idle pass
                        // afterwards posts the idle text once and later idle passes post nothing.
                        mIsFirstNotification = true;
                    } else if (mIsFirstNotification) {
                        showMainNotification(notificationText, icon, percentage);
                        mIsFirstNotification = false;
                    }

                    // Rescheduled after every pass, including one that threw; an exception
                    // anywhere in the loop is swallowed below.
                    // The screens that list the torrents refresh from this notice.
                    TorrentTaskServiceReceiver.getInstance().post(new Bundle());
                }
                catch (Throwable e){}
                finally
                {
                    mHandler.postDelayed(this, mRefreshListTime);
                }
            }
        };
        // The first pass is posted without delay; later passes reschedule themselves.
        mHandler.post(mRunnable);
    }

    /**
     * Lets clients in the same process that bind to the service get the service object directly.
     */
    public class LocalBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * Runs on every startService call, so each call applies the settings again and re-adds the
     * saved torrents.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log("onStartCommand");

        // Settings are applied before the saved torrents are added, so they are added into a
        // configured session.
        SetSession(this);
        SetSessionOptions(this);
        RestoreTorrentsFromDB();

        // The base class returns the platform's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
        log("onDestroy");

        // Removing the pending callback ends the self-posting loop.
        mHandler.removeCallbacks(mRunnable);

        stopForeground(true);
        hideMainNotification();

        // The list is saved before the process is killed, because killing the process discards the
        // static list and the engine.
        StoreTorrentsToDB(this);
        stopSelf();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public IBinder onBind(Intent arg0)
    {
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent){
        super.onRebind(intent);
    }

    /**
     * Saves the list each time the last client unbinds; returning true makes the system call
     * onRebind when clients bind again.
     */
    @Override
    public boolean onUnbind(Intent intent){
        StoreTorrentsToDB(this);
        return true;
    }

    public static boolean AutostartWithSystem = false;
    public static boolean OnlyOnWIFI = true;
    public static boolean OnlyOnAC = false;
    public static boolean ShowNotifications = false;
    public static int ListenPort = 6933;
    public static int UploadLimit = 0;
    public static int DownloadLimit = 0;
    public static boolean UPNP = true;
    public static boolean LSD = true;
    public static boolean NATPMP = true;
    public static int StorageModeCompactMB = 750;
    /**
     * RemoveTorrent resets this, and CopyTorrentFiles returns it when copying fails.
     */
    public static String TorrentFullFileName = "undefined";
    private static int mTickCount = 0;

    /**
     * Also returns true when the list is empty.
     */
    public boolean isServiceIdle() {
        for (TorrentContainer torrentContainer : mTorrentsList) {
            if (torrentContainer.isActive()) {
                return false;
            }
        }
        return true;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Shared by startForeground, showMainNotification and hideMainNotification, so all three act
     * on the same notification.
     */
    private final static int FOREGROUND_NOTIFICATION_ID = 777;

    private final static String NOTIFICATION_CHANNEL_ID = "downloads";

    /**
     * Starts true, so the first idle pass after start posts the idle text again over the one set
     * by startForeground.
     */
    private static boolean mIsFirstNotification = true;

    /**
     * Posts the notification and returns it so onCreate can pass it to startForeground; with a
     * percentage of "42%" the title becomes the service title followed by " (42%)".
     */
    private Notification showMainNotification(String text, int icon, String titlePercentage){
        Intent intent = new Intent(this,SplashScreenActivity.class);
        // FLAG_IMMUTABLE is required for PendingIntents on API 31 and above.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        String title = getString(R.string.service_notification_title);
        if (titlePercentage != null) {
            title += " (" + titlePercentage + ")";
        }

        //Exit action
        Intent exit_Intent = new Intent(this, MainActivity.class);
        exit_Intent.putExtra("isQuit", true);
        // This uses request code 0 like the content intent, but targets a different activity, so
        // the two PendingIntents stay separate.
        PendingIntent contentExitIntent = PendingIntent.getActivity(this, 0, exit_Intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Action action = new NotificationCompat.Action.Builder(
                R.drawable.ic_mg_exit,
                getString(R.string.navigation_menu_exit),
                contentExitIntent)
                .build();

        Notification notification;
        notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(icon)//обавлям возможность изменения иконки
                .setContentIntent(contentIntent)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .addAction(action)
                .build();

        notificationManager().notify(FOREGROUND_NOTIFICATION_ID, notification);
        return notification;
    }

    private void hideMainNotification(){
        notificationManager().cancel(FOREGROUND_NOTIFICATION_ID);
    }

    /**
     * Completion notices use ID 0, so each new one replaces the previous one instead of stacking.
     */
    private void showNotification(String message)
    {
        if (PreferencesFragment.isNotificationsEnabled(this)) {
            Intent intent = new Intent(this, SplashScreenActivity.class);
            // The action makes this intent differ from the main notification's intent to the same
            // activity, so the two do not share one PendingIntent.
            intent.setAction("opened.from.notification");
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            int icon = R.mipmap.ic_launcher;

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(getString(R.string.label_completed))
                    .setContentText(message)
                    .setSmallIcon(icon)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);

            if (PreferencesFragment.isNotificationsSoundsEnabled(this)) {
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            }

            notificationManager().notify(0, builder.build());
        }
    }

    /**
     * Re-adds each saved row through AddTorrent; rows that AddTorrent rejects are dropped from the
     * list.
     */
    private void RestoreTorrentsFromDB() {
        log("RestoreTorrentsFromDB");
        TorrentsSQLHelper torrentsDB = new TorrentsSQLHelper(this);

        String FileName;
        String SavePath;
        String addType;
        boolean isPaused;
        int Progress;
        long ProgressSize;
        int StorageMode;
        byte[] filesPriorities;

        try {
            SQLiteDatabase database = torrentsDB.getReadableDatabase();

            Cursor c = database.query("torrents", null, null, null, null, null, null);

            while (c.moveToNext())
            {
                Progress = c.getInt(c.getColumnIndex("progress"));
                ProgressSize = c.getInt(c.getColumnIndex("progress_size"));
                StorageMode = c.getInt(c.getColumnIndex("storage_mode"));
                isPaused = c.getInt(c.getColumnIndex("is_paused")) != 0;
                SavePath = c.getString(c.getColumnIndex("save_path"));
                FileName = c.getString(c.getColumnIndex("file"));
                filesPriorities = c.getBlob(c.getColumnIndex("files_priorities"));
                addType = c.getString(c.getColumnIndex("add_type"));

                AddTorrent(this, FileName, Progress, ProgressSize, StorageMode, SavePath, filesPriorities, isPaused, addType);
            }
            c.close();
        } catch (Exception e) {
            Utils.printStackTrace(e);
        } finally {
            torrentsDB.close();
        }
    }

    /**
     * Replaces the whole table: all rows are deleted, then one row is inserted per container. The
     * single ContentValues is reused, and each put overwrites the same keys.
     */
    private static void StoreTorrentsToDB(Context context) {
        log("StoreTorrentsToDB");
        TorrentsSQLHelper torrentsDB = new TorrentsSQLHelper(context);

        try {
            SQLiteDatabase database = torrentsDB.getWritableDatabase();

            ContentValues cv = new ContentValues();

            //Сохраняем в базу обнуляя связанную таблицу
            database.delete("torrents", null, null);

            for (TorrentContainer tc : mTorrentsList) {
                cv.put("progress", tc.Progress);
                cv.put("progress_size", tc.progressSize);
                cv.put("storage_mode", tc.StorageMode);
                cv.put("add_type", tc.addType);
                cv.put("save_path", tc.SavePath);
                // The file path is stored here and passed back as FileName when the torrents are
                // restored.
                cv.put("file", tc.Name);
                cv.put("magnet_link", tc.magnetLink);
                cv.put("is_magnet", tc.isMagnetLink ? 1 : 0);
                // SQLite stores the boolean as 1 or 0, which matches the != 0 test in
                // RestoreTorrentsFromDB.
                cv.put("is_paused", tc.isPaused());
                cv.put("files_priorities", tc.filesPriorities);

                database.insert("torrents", null, cv);

                log("StoreTorrentsToDB: " + tc.ContentName);
            }
        } catch (Exception e) {
            Utils.printStackTrace(e);
        } finally {
            torrentsDB.close();
        }
    }

    /**
     * Returns the index of the first container whose info hash matches the hash of the given file
     * or magnet link, or -1 when none matches.
     */
    public static synchronized int isTorrentAlreadyInList(String FileName, String urlMagnet) {
        int result = -1;

        String infoHash = libTorrent.NewGetInfoHash(FileName, urlMagnet);
        for (TorrentContainer x : mTorrentsList) {
            if (x.infoHash.equals(infoHash)) {
                return mTorrentsList.indexOf(x);
            }
        }

        return result;
    }

    public static boolean newIsTorrentInList(String ContentName) {
        return libTorrent.NewIsTorrentInList(ContentName);
    }

    /**
     * Adds nothing when the engine reports a size of 0 or refuses the torrent. A storage mode of
     * -1 means it is chosen here. When no priorities are given, the engine's own priorities are
     * used. The per-file arrays are sized to the number of files and filled by the refresh loop. A
     * paused torrent is paused only after it has been added, and the list is saved after each add.
     */
    public static synchronized void AddTorrent(Context context, String FileName, int progress, long progressSize, int storageMode, String savePath, byte[] filesPriorities, boolean isPaused, String addType) {
        long totalSize = (long) libTorrent.GetTorrentSizeInBytes(FileName);

        if (totalSize != 0) {
            if (storageMode == -1) {
                // 750 * 1024 * 1000 = 768,000,000 bytes, so a 1,073,741,824-byte torrent gets mode
                // 2 and a 500,000,000-byte torrent gets mode 1. The int product overflows once
                // StorageModeCompactMB is above 2097.
                if (totalSize > ((StorageModeCompactMB * 1024) * 1000))
                    storageMode = 2;
                else
                    storageMode = 1;
            }

            boolean lAdded = libTorrent.AddTorrent(savePath, FileName, storageMode, filesPriorities);
            if (lAdded) {
                String ContentName = libTorrent.GetTorrentName(FileName);
                TorrentContainer tc = new TorrentContainer(FileName, ContentName, progress, progressSize, totalSize, 1, savePath);
                tc.addType = addType;
                tc.infoHash = libTorrent.NewGetInfoHash(FileName, null);
                tc.filesPriorities = (filesPriorities == null ? libTorrent.GetTorrentFilesPriority(ContentName) : filesPriorities);
                tc.filesNames = new String[tc.filesPriorities.length];
                tc.filesDownloadedSizes = new long[tc.filesPriorities.length];
                tc.filesTotalSizes = new long[tc.filesPriorities.length];
                mTorrentsList.add(tc);
                if (isPaused) {
                    tc.pauseFromUI(context);
                }
                StoreTorrentsToDB(context);
            }
        }
    }

    /**
     * Removes every torrent from the engine with flag 0 and empties the list; it does not write to
     * the database.
     */
    public synchronized void FinalRemoveTorrents() {
        while (mTorrentsList.size() > 0) {
            TorrentContainer tc = mTorrentsList.get(0);
            libTorrent.RemoveTorrent(tc.ContentName, 0);
            mTorrentsList.remove(0);
        }
    }

    /**
     * Deletes the app-private file named by the last path segment, for example "x.torrent" from
     * "/a/b/x.torrent", or the whole string when it has no "/". Only the first container whose
     * Name matches is removed, and then the list is saved.
     */
    public static synchronized void RemoveTorrent(Context context, String FileName, int isDeleteContent)
    {
        int index = FileName.lastIndexOf("/");
        String localFileName = FileName.substring(index+1);

        context.deleteFile(localFileName);

        for (int i = 0; i < mTorrentsList.size(); i++)
        {
            TorrentContainer tc = mTorrentsList.get(i);
            if (tc.Name.equals(FileName))
            {
                libTorrent.RemoveTorrent(tc.ContentName, isDeleteContent);
                mTorrentsList.remove(i);
                StoreTorrentsToDB(context);
                TorrentFullFileName = new String("undefined");
                break;
            }
        }
    }

    /**
     * Pauses through the UI path for every container; ResumeAllTorrents below is its counterpart.
     */
    public synchronized void PauseAllTorrents(Context context) {
        for (TorrentContainer tc : mTorrentsList) {
            tc.pauseFromUI(context);
        }
    }

    public synchronized void ResumeAllTorrents(Context context) {
        for (TorrentContainer tempContainer : mTorrentsList) {
            tempContainer.resumeFromUI(context);
        }
    }

    /**
     * Appends newName to the Downloads path with no separator added. Returns the new path when the
     * copy succeeds, and TorrentFullFileName otherwise, including when an exception occurs.
     */
    public String CopyTorrentFiles(String newName, String oldName) {
        String result = TorrentFullFileName;

        try {
            URI torrentFullName = new File(DownloadService.getDownloadsFolderPath() + newName).toURI();
            String filepath = torrentFullName.getPath();
            if (filepath != null) {
                File newFile = new File(filepath);
                File oldFile = new File(oldName);
                if (newFile != null && oldFile != null) {
                    if (CopyFile(oldFile, newFile)) {
                        result = filepath;
                    }
                }
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Copies in 32 KB chunks until read returns 0 or -1. Returns true only after both streams are
     * closed, and false on any exception.
     */
    private boolean CopyFile(File oldFile, File newFile) {
        boolean result = false;

        try {
            FileInputStream input = new FileInputStream(oldFile);
            FileOutputStream output = new FileOutputStream(newFile);
            int size = 32768;
            byte[] buffer = new byte[size];
            while (true) {
                int l = input.read(buffer);
                if (l <= 0)
                    break;
                output.write(buffer, 0, l);
            }
            output.close();
            input.close();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The result of delete is not checked.
     */
    public void DeleteFile(String FullFileName) {
        File file = new File(FullFileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns the first container with that content name, or null.
     */
    public static TorrentContainer getTorrentContainer(String ContentName) {
        for (TorrentContainer container : mTorrentsList) {
            if (container.ContentName.equals(ContentName))
                return container;
        }
        return null;
    }

    public static int CheckVidoFilePriority(String ContentName, int FilePos) {
        return libTorrent.CheckVidoFilePriority(ContentName, FilePos);
    }

    public static int PrepareVideoFile(String ContentName, int FilePos) {
        return libTorrent.PrepareVideoFile(ContentName, FilePos);
    }

    public static String GetTorrentPieces(String ContentName, int FilePos) {
        return libTorrent.GetTorrentPieces(ContentName, FilePos);
    }

    public static void CancelTorrentFromMagnet(String UrlMagnet) {
        libTorrent.CancelTorrentFromMagnet(UrlMagnet);
    }

    public static boolean TorrentFromMagnet(String UrlMagnet) {
        return libTorrent.TorrentFromMagnet(UrlMagnet);
    }

    public static String TorrentFromMagnetX(String Path, String UrlMagnet) {
        return libTorrent.TorrentFromMagnetX(Path, UrlMagnet);
    }

    /**
     * Returns the live list rather than a copy, so callers see the same list the refresh loop
     * walks.
     */
    public static synchronized ArrayList<TorrentContainer> getTorrentsList() {
        return mTorrentsList;
    }

    public static String GetTorrentContentNameByFile(String torrentFile) {
        return libTorrent.GetTorrentName(torrentFile);
    }

    public static long GetTorrentSizeByFile(String torrentFile) {
        return libTorrent.GetTorrentSizeInBytes(torrentFile);
    }

    public static String GetTorrentFilesByFile(String torrentFile, String savePath) {
        return libTorrent.GetTorrentFiles(torrentFile);
    }

    //Установка параметров сессии
    public static void SetSession(Context context) {
        // onStartCommand calls this before SetSessionOptions.
        int listenPort = PreferencesFragment.getListenPort(context);
        int uploadLimit = PreferencesFragment.getUploadLimit(context);
        int downloadLimit = PreferencesFragment.getDownloadLimit(context);
        libTorrent.SetSession(listenPort, uploadLimit, downloadLimit);
    }

    public static void SetSessionOptions(Context context) {
        boolean upnp = PreferencesFragment.isUpnpEnabled(context);
        boolean lsd = PreferencesFragment.isLsdEnabled(context);
        boolean natpmp = PreferencesFragment.isNatpmpEnabled(context);
        // The engine takes the flags in the order LSD, UPnP, NAT-PMP.
        libTorrent.SetSessionOptions(lsd, upnp, natpmp);
    }

    /**
     * Once this is set to true, start does nothing until it is set back to false; apply writes in
     * the background.
     */
    public static void setFullExit(Context context, boolean value) {
        SharedPreferences pref = context.getSharedPreferences("download_service", 0);
        pref.edit().putBoolean("is_full_exit", value).apply();
    }

    private static boolean isFullExit(Context context) {
        return context.getSharedPreferences("download_service", 0).getBoolean("is_full_exit", false);
    }

    public static void start(Context context) {
        log("call start");
        // Skips the start when a full exit was recorded by setFullExit.
        if (!isFullExit(context)) {
            log("starting...");
            context.startService(new Intent(context, DownloadService.class));
        }
    }

    /**
     * Stopping leads to onDestroy, which saves the list and kills the process.
     */
    public static void stop(Context context) {
        log("call stop");
        context.stopService(new Intent(context, DownloadService.class));
    }

    private static boolean isRunning(Context context) {
        // Matches running services by this class's fully qualified name.
        for (ActivityManager.RunningServiceInfo service : ((ActivityManager) context.getSystemService(ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (DownloadService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The body is empty, so every log call in this class does nothing.
     */
    public static void log(String message) {
    }
}
