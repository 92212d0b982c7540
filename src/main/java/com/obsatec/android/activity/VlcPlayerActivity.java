package com.obsatec.android.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quararia.simplevlcplayer.activities.MediaPlayerActivity;

import java.io.File;

/**
 * The video player screen is the player library's MediaPlayerActivity: show opens it with the file's
 * URI, titled with the file's name. (Dagger injects that activity by its exact class, so it is not
 * subclassed here.)
 */
public class VlcPlayerActivity {

    public static void show(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(context, MediaPlayerActivity.class)
                .setData(Uri.fromFile(file))
                .putExtra(MediaPlayerActivity.EXTRA_TITLE, file.getName());
        // Starting an activity from a context that is not an Activity, such as a service or the
        // application, requires NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
