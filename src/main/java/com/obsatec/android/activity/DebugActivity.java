/*
 * Manual test screen for the YoutubeDL wrapper. onCreate initialises the shared instance once,
 * then three buttons each run a request against a fixed video URL: a download into a folder under
 * the default download path with progress logged, a metadata fetch that logs the title, and a
 * format listing. Every failure is only printed to the stack trace.
 */
package com.obsatec.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obsatec.android.R;
import com.obsatec.android.proxy.youtubedl.YoutubeDL;
import com.obsatec.android.proxy.youtubedl.YoutubeDLRequest;
import com.obsatec.android.utils.Utils;
import com.calvotor.common_lib.utils.StorageUtils;

import java.io.File;

public class DebugActivity extends AppActivity {

    public static void show(Activity activity) {
        Intent intent = new Intent(activity, DebugActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_activity);

        try {
            // The buttons below all use this same instance, so if init fails here their calls are
            // expected to fail and be printed as well.
            YoutubeDL.getInstance().init(getApplication());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        findViewById(R.id.button1).setOnClickListener(v -> {
            try {
                // The output folder is named "youtubedl-android" under the default download path.
                File fDir = new File(StorageUtils.getDefaultDownloadPath(this), "youtubedl-android");

                File file = fDir;

                YoutubeDLRequest request = new YoutubeDLRequest("https://www.youtube.com/watch?v=GuGBPm09tCE");

                // The "-o" option sets the output path template, here a fixed file name inside
                // that folder.
                request.addOption("-o", file.getAbsolutePath() + "/qwe.mp4");

                // The callback logs each progress update as a percentage with the estimated
                // seconds left; the output line argument is not used.
                YoutubeDL.getInstance().execute(request, ((progress, etaInSeconds, line) -> {
                    Utils.log(progress + "% (ETA " + etaInSeconds + " seconds)");
                }));

            } catch (Throwable e) {
                e.printStackTrace();
            }
        });

        findViewById(R.id.button2).setOnClickListener(v -> {
            try {
                // Logs only the title from the fetched info; any failure is printed instead.
                Utils.log(YoutubeDL.getInstance().getInfo("https://www.youtube.com/watch?v=GuGBPm09tCE").getTitle());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });

        findViewById(R.id.button3).setOnClickListener(v -> {
            try {
                YoutubeDLRequest request = new YoutubeDLRequest("https://www.youtube.com/watch?v=GuGBPm09tCE");

                // This request lists the available formats and does not download; its progress
                // callback does nothing.
                request.addOption("--list-formats");

                YoutubeDL.getInstance().execute(request, ((progress, etaInSeconds, line) -> {}));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }
}
