/*
 * Shares the app's title and a link as plain text, offering only apps whose package is in the
 * allowed set. If none of the installed ACTION_SEND handlers is allowed, or anything fails, a
 * toast says no app was found.
 */
package lib.app.store.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lib.app.store.R;

public class ShareUtils {

    /***************** Private *****************/
    private final static Set<String> mEnabledApps = new HashSet<>(Arrays.asList(
            "com.vkontakte.android"
    ));


    public static void share(Activity activity, String desc, String url) {
        String appTitle = activity.getString(R.string.app_title);
        // The text is the share_text_mask string filled with the app title, followed by a newline
        // and the url.
        String shareText = activity.getResources().getString(R.string.share_text_mask, appTitle) + "\n" + url;

        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            PackageManager pm = activity.getPackageManager();
            List<ResolveInfo> resInfo = pm.queryIntentActivities(sharingIntent, 0);
            if (!resInfo.isEmpty()) {

                List<Intent> targetSharingIntents = new ArrayList<Intent>();
                for (ResolveInfo resolveInfo : resInfo) {
                    String packageName = resolveInfo.activityInfo.packageName;

                    // Each allowed handler gets its own copy of the text intent, bound to its
                    // package.
                    if (mEnabledApps.contains(packageName)) {
                        Intent targetIntent = new Intent(Intent.ACTION_SEND);
                        targetIntent.setType("text/plain");
                        targetIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        targetIntent.setPackage(packageName);
                        targetSharingIntents.add(targetIntent);
                    }
                }

                if (targetSharingIntents.size() > 0) {
                    // The first target becomes the chooser's base intent and is removed from the
                    // list so it isn't shown twice; the rest go in as initial intents. With two
                    // matches, one is the base and the other is the extra entry.
                    Intent chooserIntent = Intent.createChooser(targetSharingIntents.remove(0), activity.getString(R.string.share_select_app));
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetSharingIntents.toArray(new Parcelable[targetSharingIntents.size()]));
                    activity.startActivity(chooserIntent);
                    return;
                }
            }
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }

        Toast.makeText(activity, activity.getString(R.string.share_app_not_found), Toast.LENGTH_SHORT).show();
    }
}
