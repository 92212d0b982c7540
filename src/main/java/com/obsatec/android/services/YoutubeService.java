/*
 * Queues and runs video downloads in the background through YoutubeDL, keeping each one as a Task
 * whose state is saved to a JSON file and mirrored in a static array for readers. Callers use the
 * static add and delete helpers, which start the service with an operation extra. onStartCommand
 * lazily loads preferences, then handles power and network broadcasts and the requested operation.
 * checkPauseControl decides whether downloads may start and re-registers the power and Wi-Fi
 * receivers to match current settings, so tasks created while paused wait as WAITING until
 * resumeAll starts them. Every list change goes through onChange, which rewrites the file,
 * replaces the static array and posts an empty Bundle to TorrentTaskServiceReceiver, while running
 * downloads patch their progress into that array between saves.
 */
package com.obsatec.android.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.obsatec.android.R;
import com.obsatec.android.core.TorrentEngine;
import com.obsatec.android.proxy.youtubedl.YoutubeDL;
import com.obsatec.android.proxy.youtubedl.YoutubeDLRequest;
import com.obsatec.android.receivers.PowerReceiver;
import com.obsatec.android.receivers.TorrentTaskServiceReceiver;
import com.obsatec.android.receivers.WifiReceiver;
import com.obsatec.android.settings.SettingsManager;
import com.obsatec.android.utils.Json;
import com.obsatec.android.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class YoutubeService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Name of the file that getTasks loads from and onChange rewrites with the whole task list;
     * get also reads it when the static cache is still empty.
     */
    private static final String FILE_NAME = "youtubeService.json";
    /**
     * JSON snapshot of the task list shared with callers of get. It is null until get or onChange
     * fills it, is replaced wholesale by onChange, and is edited in place by Task.update.
     */
    private static JSONArray sTasks;
    /**
     * Guards init so that preferences, the listener and the first resume are set up on the first
     * start command only, not on every intent.
     */
    private boolean isAlreadyRunning;
    private PowerReceiver powerReceiver = new PowerReceiver();
    private WifiReceiver wifiReceiver = new WifiReceiver();
    private SharedPreferences pref;
    private NotificationManager notifyManager;
    /**
     * In-memory task list, null until getTasks loads it from the file; every change to it must be
     * followed by onChange to persist it.
     */
    private ArrayList<Task> tasks = null;

    /**
     * Starts the service with a CREATE request. The sizes only weight the combined
     * video-plus-audio progress, so passing 0 for both leaves the raw library percentage.
     */
    public static void add(Context context, String id, String url, String path, String videoFormatId,
                           long videoSize, String audioFormatId, long audioSize, String title) {
        Intent intent = new Intent(context, YoutubeService.class);
        intent.putExtra("id", id);
        intent.putExtra("url", url);
        intent.putExtra("path", path);
        intent.putExtra("videoFormat", videoFormatId);
        intent.putExtra("videoSize", videoSize);
        intent.putExtra("audioFormat", audioFormatId);
        intent.putExtra("audioSize", audioSize);
        intent.putExtra("title", title);
        intent.putExtra("operation", Operation.CREATE.value);
        context.startService(intent);
    }

    /**
     * Starts the service with a DELETE request for every task whose id is in ids; withFiles also
     * removes the file at each task's path.
     */
    public static void delete(Context context, ArrayList<String> ids, boolean withFiles) {
        Intent intent = new Intent(context, YoutubeService.class);
        intent.putStringArrayListExtra("ids", ids);
        intent.putExtra("withFiles", withFiles);
        intent.putExtra("operation", Operation.DELETE.value);
        context.startService(intent);
    }

    /**
     * Reads the file only on first use, then returns the same array object until onChange replaces
     * it, so readers also see the in-place progress updates.
     */
    public static JSONArray get(Context context) {
        if (sTasks == null) {
            sTasks = Utils.jsonArrayFromFile(context, FILE_NAME);
        }
        return sTasks;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (!isAlreadyRunning) {
            isAlreadyRunning = true;
            init();
        }

        try {
            // Broadcast actions here only resume WAITING tasks or drop the receivers; they never
            // stop a running download.
            if (intent != null && intent.getAction() != null) {
                Context context = getApplicationContext();

                // Settings are reread on each intent so the resume checks below always use current
                // values.
                boolean batteryControl = pref.getBoolean(getString(R.string.pref_key_battery_control), false);
                boolean customBatteryControl = pref.getBoolean(getString(R.string.pref_key_custom_battery_control), false);
                int customBatteryControlValue = pref.getInt(getString(R.string.pref_key_custom_battery_control_value), Utils.getDefaultBatteryLowLevel());
                boolean onlyWhenCharging = pref.getBoolean(getString(R.string.pref_key_download_and_upload_only_when_charging), false);
                boolean wifiOnly = pref.getBoolean(getString(R.string.pref_key_wifi_only), false);

                switch (intent.getAction()) {
                    // The shortcut action drops both receivers. unregisterReceiver throws when a
                    // receiver is not registered, which is why each call is wrapped.
                    case "shortcut":
                        try {
                            unregisterReceiver(wifiReceiver);
                        } catch (Throwable ignored) {
                        }
                        try {
                            unregisterReceiver(powerReceiver);
                        } catch (Throwable ignored) {
                        }
                        break;
                    // Battery low and power disconnected take no action in this switch.
                    case Intent.ACTION_BATTERY_LOW:
                        break;
                    // When the battery is back to normal, tasks resume only if the other enabled
                    // conditions also hold. For example, with wifiOnly on and Wi-Fi off, resume
                    // becomes false and tasks stay WAITING.
                    case Intent.ACTION_BATTERY_OKAY: {
                        if (batteryControl) {
                            boolean resume = true;
                            if (onlyWhenCharging) resume &= Utils.isBatteryCharging(context);
                            if (wifiOnly) resume &= Utils.isWifiEnabled(context);
                            if (resume) resumeAll();
                        }
                        break;
                    }
                    // Applies only with the custom threshold on; when onlyWhenCharging is set,
                    // charging clears the below-threshold flag.
                    case Intent.ACTION_BATTERY_CHANGED: {
                        if (customBatteryControl) {
                            boolean batteryBelowThreshold = Utils.isBatteryBelowThreshold(context, customBatteryControlValue);
                            if (onlyWhenCharging) batteryBelowThreshold &= !Utils.isBatteryCharging(context);
                            boolean resume;
                            if (wifiOnly) resume = !(batteryBelowThreshold & !Utils.isWifiEnabled(context));
                            else resume = !batteryBelowThreshold;
                            if (resume) resumeAll();
                        }
                        break;
                    }
                    // Power connected matters only when onlyWhenCharging is set. The custom
                    // threshold takes precedence over plain battery control, in the same order
                    // checkPauseControl uses.
                    case Intent.ACTION_POWER_CONNECTED: {
                        if (onlyWhenCharging) {
                            boolean resume = true;
                            if (wifiOnly) resume &= Utils.isWifiEnabled(context);
                            if (customBatteryControl) {
                                resume &= !Utils.isBatteryBelowThreshold(context, customBatteryControlValue);
                            } else if (batteryControl) {
                                resume &= !Utils.isBatteryLow(context);
                            }
                            if (resume) resumeAll();
                        }
                        break;
                    }
                    case Intent.ACTION_POWER_DISCONNECTED:
                        break;
                    // Wi-Fi enabled broadcast, matched by its literal action string; the charging
                    // and battery checks must also pass before resuming.
                    case "WifiReceiver.ACTION_WIFI_ENABLED": {
                        if (wifiOnly) {
                            boolean resume = true;
                            if (onlyWhenCharging) resume &= Utils.isBatteryCharging(context);
                            if (customBatteryControl) {
                                resume &= !Utils.isBatteryBelowThreshold(context, customBatteryControlValue);
                            } else if (batteryControl) {
                                resume &= !Utils.isBatteryLow(context);
                            }
                            if (resume) resumeAll();
                        }
                        break;
                    }
                }
            }

            // The operation extra selects the request. A value matching none of them yields
            // CHECK_STATUS, which, like CANCEL, does nothing here.
            Operation operation = Operation.create(intent.getStringExtra("operation"));
            switch (operation) {
                case CREATE:
                    createExecute(intent);
                    break;
                case CANCEL:
                    break;
                case DELETE:
                    deleteExecute(intent.getStringArrayListExtra("ids"), intent.getBooleanExtra("withFiles", false));
                    break;
                case CHECK_STATUS:
                    break;
            }
        } catch (Throwable ignored) {
        }

        return START_NOT_STICKY;
    }

    /**
     * Marks each WAITING task DOWNLOADING before execute, so a later call skips it and never
     * launches a second worker for the same task. COMPLETED, ERROR and CANCELED tasks are left
     * alone, and onChange then saves the new statuses.
     */
    private void resumeAll() {
        for (Task task : getTasks()) {
            if (task.status == Status.WAITING) {
                task.status = Status.DOWNLOADING;
                task.execute();
            }
        }
        onChange();
    }

    /**
     * Must run before any pref read. Registering the listener lets setting changes pause or resume
     * work without a new intent.
     */
    private void init() {
        notifyManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        pref = SettingsManager.getPreferences(getApplicationContext());
        pref.registerOnSharedPreferenceChangeListener(this);
        // Tasks that the last process left waiting or downloading start again
        if (!checkPauseControl()) resumeAll();
    }

    /**
     * Builds a task from the CREATE extras, with missing sizes defaulting to 0. The task is
     * appended even when paused; in that case it waits as WAITING until resumeAll starts it.
     */
    private void createExecute(Intent intent) {
        Task task = new Task(intent.getStringExtra("id"), intent.getStringExtra("url"),
                intent.getStringExtra("path"), intent.getStringExtra("videoFormat"),
                intent.getLongExtra("videoSize", 0L), intent.getStringExtra("audioFormat"),
                intent.getLongExtra("audioSize", 0L), intent.getStringExtra("title"));
        getTasks().add(task);
        if (checkPauseControl()) {
            task.status = Status.WAITING;
        } else {
            task.status = Status.DOWNLOADING;
            task.execute();
        }
        onChange();
    }

    /**
     * Walks the list from the end so that removing an element does not shift the next one past the
     * check. ids must not be null, since contains is called on it. A failed file deletion is
     * ignored and the task is dropped either way.
     */
    private void deleteExecute(ArrayList<String> ids, boolean withFiles) {
        ArrayList<Task> tasks = getTasks();
        for (int i = tasks.size() - 1; i >= 0; i--) {
            Task task = tasks.get(i);
            if (ids.contains(task.id)) {
                if (withFiles) try {
                    new File(task.path).delete();
                } catch (Throwable ignored) {
                }
                // this.tasks is the same list getTasks returned, so the removal changes the list
                // that onChange saves.
                this.tasks.remove(task);
            }
        }
        onChange();
    }

    /**
     * Loads the list once from the file. Saved tasks that were DOWNLOADING come back as WAITING
     * through the JSON constructor, so they restart through resumeAll.
     */
    private ArrayList<Task> getTasks() {
        if (tasks == null) {
            tasks = new ArrayList<>();
            JSONArray tasksJson = Utils.jsonArrayFromFile(this, FILE_NAME);
            for (int i = 0; i < tasksJson.length(); i++) {
                tasks.add(new Task(Json.getJson(tasksJson, i)));
            }
        }
        return tasks;
    }

    /**
     * Rebuilds the JSON from every task and replaces the static snapshot before saving and
     * posting. Listeners woken by the empty Bundle therefore read the new state through get.
     */
    private void onChange() {
        JSONArray result = new JSONArray();
        ArrayList<Task> tasks = getTasks();
        for (Task task : tasks) {
            result.put(task.toJson());
        }
        sTasks = result;
        Utils.jsonArrayToFile(this, result, FILE_NAME);
        TorrentTaskServiceReceiver.getInstance().post(new Bundle());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (pref == null) pref = prefs;

        if (key.equals(getString(R.string.pref_key_battery_control))
                || key.equals(getString(R.string.pref_key_custom_battery_control))
                || key.equals(getString(R.string.pref_key_custom_battery_control_value))
                || key.equals(getString(R.string.pref_key_download_and_upload_only_when_charging))
                || key.equals(getString(R.string.pref_key_wifi_only))) {
            if (checkPauseControl()) {
                TorrentEngine.getInstance().pauseAll();
            } else {
                TorrentEngine.getInstance().resumeAll();
                resumeAll();
            }
        }
    }

    /**
     * Returns true when downloads should not start; any one condition is enough. Examples:
     * wifiOnly on with Wi-Fi off; onlyWhenCharging on while not charging; battery below the custom
     * threshold, or low when only plain control is on. Each call also re-registers the receivers
     * to match current settings.
     */
    private boolean checkPauseControl() {
        Context context = getApplicationContext();

        boolean pause = false;

        boolean batteryControl = pref.getBoolean(getString(R.string.pref_key_battery_control), false);
        boolean customBatteryControl = pref.getBoolean(getString(R.string.pref_key_custom_battery_control), false);
        int customBatteryControlValue = pref.getInt(getString(R.string.pref_key_custom_battery_control_value), Utils.getDefaultBatteryLowLevel());
        boolean onlyWhenCharging = pref.getBoolean(getString(R.string.pref_key_download_and_upload_only_when_charging), false);
        boolean wifiOnly = pref.getBoolean(getString(R.string.pref_key_wifi_only), false);

        // Unregistering first keeps a receiver from being registered twice; the exception thrown
        // when it was not registered is ignored.
        try {
            unregisterReceiver(powerReceiver);
        } catch (Throwable ignored) {
        }
        // The custom threshold filter wins over the plain one. With none of the three settings on,
        // powerReceiver stays unregistered.
        if (customBatteryControl) {
            registerReceiver(powerReceiver, PowerReceiver.getCustomFilter());
        } else if (batteryControl || onlyWhenCharging) {
            registerReceiver(powerReceiver, PowerReceiver.getFilter());
        }
        try {
            unregisterReceiver(wifiReceiver);
        } catch (Throwable ignored) {
        }
        if (wifiOnly) {
            registerReceiver(wifiReceiver, WifiReceiver.getFilter());
        }

        if (wifiOnly) {
            pause = !Utils.isWifiEnabled(context);
        }
        if (onlyWhenCharging) {
            pause |= !Utils.isBatteryCharging(context);
        }
        if (customBatteryControl) {
            pause |= Utils.isBatteryBelowThreshold(context, customBatteryControlValue);
        } else if (batteryControl) {
            pause |= Utils.isBatteryLow(context);
        }

        return pause;
    }

    /**
     * Posts a completion notice unless the finish-notify setting is off (it defaults to on).
     * Sound, vibration and light each follow their own setting, each defaulting to on.
     */
    private void makeFinishNotify(Task task) {
        if (task != null && pref.getBoolean(getString(R.string.pref_key_torrent_finish_notify), true)) {
            Context context = getApplicationContext();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.obsatec.android.DEFAULT_CHAN")
                    .setSmallIcon(R.drawable.ic_done_white_24dp)
                    .setColor(ContextCompat.getColor(context, R.color.primary))
                    .setContentTitle(getString(R.string.downloads_finished_notify))
                    .setTicker(getString(R.string.downloads_finished_notify))
                    .setContentText(task.title)
                    .setNumber(0)
                    .setWhen(System.currentTimeMillis());

            if (pref.getBoolean(getString(R.string.pref_key_play_sound_notify), true)) {
                String soundStr = pref.getString(getString(R.string.pref_key_notify_sound), SettingsManager.Default.notifySound);
                builder.setSound(Uri.parse(soundStr));
            }
            if (pref.getBoolean(getString(R.string.pref_key_vibration_notify), true)) {
                builder.setVibrate(new long[]{1000});
            }
            if (pref.getBoolean(getString(R.string.pref_key_led_indicator_notify), true)) {
                int color = pref.getInt(getString(R.string.pref_key_led_indicator_color_notify), SettingsManager.Default.ledIndicatorColorNotify(context));
                builder.setLights(color, 1000, 1000);
            }
            builder.setCategory(NotificationCompat.CATEGORY_STATUS);
            // The hash of the task id serves as the notification id, so each task gets one notice
            // and a repeat for the same id replaces the earlier one.
            notifyManager.notify(task.id.hashCode(), builder.build());
        }
    }

    /**
     * Statuses are stored in the JSON file through value; a stored string matching none of them
     * loads as CANCELED.
     */
    public enum Status {
        DOWNLOADING("downloading"),
        COMPLETED("completed"),
        CANCELED("canceled"),
        ERROR("error"),
        WAITING("waiting");

        private final String value;

        Status(String value) {
            this.value = value;
        }

        public static Status create(String value) {
            for (Status status : Status.values()) {
                if (Utils.isStringsEquals(value, status.value)) {
                    return status;
                }
            }
            return Status.CANCELED;
        }
    }

    /**
     * Operations travel as the operation extra string; values matching none map to CHECK_STATUS.
     */
    private enum Operation {
        CHECK_STATUS("checkStatus"),
        CREATE("create"),
        CANCEL("cancel"),
        DELETE("delete");

        private final String value;

        Operation(String value) {
            this.value = value;
        }

        static Operation create(String value) {
            for (Operation operation : Operation.values()) {
                if (Utils.isStringsEquals(value, operation.value)) {
                    return operation;
                }
            }
            return Operation.CHECK_STATUS;
        }
    }

    /**
     * One download. As an inner class it can reach the service's onChange, makeFinishNotify and
     * the shared snapshot. toJson saves every field except lastProgress and progressNum.
     */
    class Task {
        String id;
        String url;
        String path;
        String videoFormatId;
        String audioFormatId;
        String title;
        long videoSize;
        long audioSize;
        Status status = Status.DOWNLOADING;
        float progress = 0;
        /**
         * Last raw percentage from the library, kept to notice the drop that marks the switch from
         * the video stream to the audio stream.
         */
        float lastProgress = 0;
        /**
         * Remaining time as reported by the library, or recomputed from it for two-stream
         * downloads.
         */
        long ETA = 0;
        // 0 while the video stream is downloading, 1 once the audio stream has started
        int progressNum = 0;

        Task(String id, String url, String path, String videoFormatId, long videoSize,
             String audioFormatId, long audioSize, String title) {
            this.id = id;
            this.url = url;
            this.path = path;
            this.videoFormatId = videoFormatId;
            this.videoSize = videoSize;
            this.audioFormatId = audioFormatId;
            this.audioSize = audioSize;
            this.title = title;
        }

        /**
         * Restores a saved task. DOWNLOADING becomes WAITING because no worker survives into a new
         * process, so resumeAll can restart it. Phase tracking starts over at 0.
         */
        Task(JSONObject json) {
            this.id = Json.getString(json, "id");
            this.url = Json.getString(json, "url");
            this.path = Json.getString(json, "path");
            this.videoFormatId = Json.getString(json, "videoFormatId");
            this.videoSize = Json.getLong(json, "videoSize");
            this.audioFormatId = Json.getString(json, "audioFormatId");
            this.audioSize = Json.getLong(json, "audioSize");
            this.title = Json.getString(json, "title");
            this.status = Status.create(Json.getString(json, "status"));
            if (this.status == Status.DOWNLOADING) this.status = Status.WAITING;
            this.progress = Json.getFloat(json, "progress");
            this.ETA = Json.getLong(json, "ETA");
        }

        /**
         * Runs the download on AsyncTask.THREAD_POOL_EXECUTOR, so several tasks proceed in
         * parallel instead of one after another on the default serial executor. A failed YoutubeDL
         * init is only printed, and the request is still attempted.
         */
        private void execute() {
            try {
                YoutubeDL.getInstance().init(getApplication());
            } catch (Throwable e) {
                e.printStackTrace();
            }

            AsyncTask<Void, Void, Void> executeTask = new AsyncTask<Void, Void, Void>() {
                private boolean failed;

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        YoutubeDLRequest request = new YoutubeDLRequest(url);
                        // The task path is the output template, and onPostExecute later checks
                        // that exact path for the finished file.
                        request.addOption("-o", new File(path).getAbsolutePath());
                        // With both formats, the request asks for video+audio merged into mkv.
                        // With one, only that format is requested. With neither, no -f option is
                        // sent.
                        if (Utils.isString(videoFormatId) && Utils.isString(audioFormatId)) {
                            request.addOption("-f", String.format(Locale.getDefault(), "%s+%s", videoFormatId, audioFormatId));
                            request.addOption("--merge-output-format", "mkv");
                        } else if (Utils.isString(videoFormatId)) {
                            request.addOption("-f", videoFormatId);
                        } else if (Utils.isString(audioFormatId)) {
                            request.addOption("-f", audioFormatId);
                        }

                        // The callback gets the raw percentage for the stream being fetched. Raw
                        // progress and ETA are stored first and are overwritten below only for a
                        // two-stream download with known sizes.
                        YoutubeDL.getInstance().execute(request, (progress, eta, line) -> {
                            Utils.log(String.format("youtube_progress: progress - %s, eta - %s", progress, eta));
                            Task.this.progress = progress;
                            Task.this.ETA = eta;

                            if (Utils.isString(videoFormatId) && Utils.isString(audioFormatId)) {
                                float p = progress / 100f;

                                // The first drop in raw progress means the audio stream began: 100
                                // followed by 2 sets progressNum to 1 once, and it never goes back
                                // to 0.
                                if (progress < lastProgress && progressNum == 0) progressNum = 1;
                                lastProgress = progress;
                                float totalSize = videoSize + audioSize;

                                // Weighting by size, with videoSize 300 and audioSize 100: video
                                // at 50 gives 0.5*300/400*100 = 37.5, and audio at 50 gives
                                // (300+50)/400*100 = 87.5. Both sizes at 0 skip this block and
                                // keep the raw values.
                                if (totalSize > 0) {
                                    if (progressNum == 0) {
                                        //video

                                        Task.this.progress = (p * videoSize) / totalSize * 100f;

                                        // Speed comes from the remaining video and the library's
                                        // eta, and the whole audio size is then added. With 150
                                        // left and eta 10, speed is 15 and ETA is (150+100)/15 =
                                        // 16.
                                        if (p < 1f && eta > 0) {
                                            float currentVideoSize = (1f - p) * videoSize;
                                            float speed = currentVideoSize / eta;
                                            if (speed > 0) {
                                                ETA = (long) ((currentVideoSize + audioSize) / speed);
                                            }
                                        }
                                    } else {
                                        //audio

                                        Task.this.progress = (videoSize + p * audioSize) / totalSize * 100f;

                                        // Only the remaining audio counts here, so the division
                                        // works out to the library's own eta.
                                        if (p < 1f && eta > 0) {
                                            float currentAudioSize = (1f - p) * audioSize;
                                            float speed = currentAudioSize / eta;
                                            if (speed > 0) {
                                                ETA = (long) (currentAudioSize / speed);
                                            }
                                        }
                                    }
                                }
                            }

                            Utils.log(String.format("calculated_progress: progress - %s, eta - %s, VS - %s, AS - %s",
                                    Task.this.progress, Task.this.ETA, videoSize, audioSize));

                            // update runs on the background thread and pushes the new numbers into
                            // the shared snapshot.
                            update();
                        });
                    } catch (Throwable e) {
                        // a download that the library failed is not taken as finished
                        failed = true;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // onPostExecute runs on the main thread. A task counts as done only if no
                    // exception escaped and a file exists at path; otherwise it ends as ERROR.
                    if (!failed && new File(Task.this.path).exists()) {
                        status = YoutubeService.Status.COMPLETED;
                        makeFinishNotify(Task.this);
                    } else {
                        status = YoutubeService.Status.ERROR;
                    }

                    // Saves the final status and notifies listeners.
                    onChange();
                }
            };
            executeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * Patches progress and ETA into the matching entry of the static snapshot without touching
         * the file, so readers see live numbers while the file catches up only at the next
         * onChange. All errors are swallowed.
         */
        private void update() {
            try {
                if (sTasks != null) {
                    for (int i = 0; i < sTasks.length(); i++) {
                        JSONObject json = Json.getJson(sTasks, i);
                        if (Utils.isStringsEquals(Json.getString(json, "id"), this.id)) {
                            try {
                                json.put("progress", this.progress);
                                json.put("ETA", this.ETA);
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                }
                TorrentTaskServiceReceiver.getInstance().post(new Bundle());
            } catch (Throwable ignored) {
            }
        }

        /**
         * Serializes the fields the JSON constructor reads back, storing status by its value
         * string. A failed put leaves a partial object instead of throwing.
         */
        JSONObject toJson() {
            JSONObject result = new JSONObject();
            try {
                result.put("id", id);
                result.put("url", url);
                result.put("path", path);
                result.put("videoFormatId", videoFormatId);
                result.put("videoSize", videoSize);
                result.put("audioFormatId", audioFormatId);
                result.put("audioSize", audioSize);
                result.put("title", title);
                result.put("status", status.value);
                result.put("progress", progress);
                result.put("ETA", ETA);
            } catch (Throwable ignored) {
            }
            return result;
        }
    }
}
