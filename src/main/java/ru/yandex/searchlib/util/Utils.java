/*
 * Static helpers for threads, processes, permissions, packages and locale. The thread helpers
 * compare the current looper with the main looper. runOnMainThread runs the task at once when
 * already on the main thread, and otherwise posts it there. Callers therefore get synchronous
 * execution only on the main thread.
 */
package ru.yandex.searchlib.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.commons.io.IOUtils;

import java.io.Closeable;

public class Utils {

    private Utils() {
    }

    public static void closeSilently(@Nullable Closeable closeable) {
        // IOUtils.closeQuietly ignores a null argument and swallows the IOException that close may
        // throw.
        IOUtils.closeQuietly(closeable);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnMainThread(@NonNull Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            // Creates a new Handler on the main looper for each call; the task runs later, after
            // this method has returned.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * True when this process is the application's main one (its name is the package name).
     */
    public static boolean isMainProcess(@NonNull Context context) {
        final ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses is read twice. A missing manager, a missing list, or no entry
        // with this pid all fall through to true, so an unknown process counts as the main one.
        if (activityManager != null && activityManager.getRunningAppProcesses() != null) {
            final int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    // A secondary process named, for example, package:remote differs from the
                    // package name and gives false.
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }

    public static boolean checkPermission(@NonNull Context context, @NonNull String permission) {
        // checkCallingOrSelfPermission also grants when this process itself holds the permission,
        // not only an IPC caller.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPackageEnabled(@NonNull Context context, @NonNull String packageName) {
        try {
            // Flags 0, since only the enabled flag is read.
            final ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed counts as not enabled.
            return false;
        }
    }

    /**
     * True when the screen's language is Russian, where the search screen shows trends and examples.
     */
    public static boolean isRussianLocale(@NonNull Context context) {
        // Only the first, preferred locale counts, so Russian listed second gives false. Regional
        // variants such as ru_BY still match by language.
        return "ru".equals(context.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
