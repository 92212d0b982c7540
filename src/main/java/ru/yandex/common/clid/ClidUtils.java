/*
 * Static helpers for finding clid-capable packages through the package manager and for looking up
 * install times. New-style packages declare a service for ru.yandex.searchlib.CLIDABLE, and
 * old-style ones a broadcast receiver for ru.yandex.common.clid.intent.CLIDABLE.
 * getOldClidablePackages returns packages that are old-style but not new-style, and
 * getAllClidablePackages unions both. Each call queries the package manager again and returns a
 * new HashSet, so callers may remove entries.
 */
package ru.yandex.common.clid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.yandex.searchlib.util.Log;

public class ClidUtils {

    private static final String TAG = "[YClidLib:ClidUtils]";

    private ClidUtils() {

    }

    /**
     * Consults the optional cache first. On a miss, the looked-up value is stored, including the
     * Long.MAX_VALUE fallback, so a missing package keeps that value in the cache.
     */
    public static long getInstallationTime(@NonNull PackageManager packageManager,
                                           @NonNull String packageName,
                                           @Nullable InstallTimeCache installationTimeCache) {
        if (installationTimeCache != null) {
            final Long cachedValue = installationTimeCache.getInstallTime(packageName);
            if (cachedValue != null) {
                return cachedValue;
            }
        }
        long result = getInstallationTimeImpl(packageManager, packageName);
        if (installationTimeCache != null) {
            installationTimeCache.addInstallTime(packageName, result);
        }
        return result;
    }

    private static long getInstallationTimeImpl(@NonNull PackageManager packageManager,
                                                @NonNull String packageName) {
        try {
            PackageInfo info = packageManager.getPackageInfo(
                    packageName, 0);
            long firstInstallTime = info.firstInstallTime;
            Log.d(TAG, " INSTALLATION TIME for " + packageName + " = " + firstInstallTime);
            return firstInstallTime;
        } catch (PackageManager.NameNotFoundException | SecurityException e) {
            Log.e(TAG, "", e);
            // Long.MAX_VALUE for an unknown or inaccessible package makes it compare as later than
            // any real install time.
            return Long.MAX_VALUE;
        }
    }

    @NonNull
    private static Set<String> getOldClidablePackagesUnsafe(@NonNull Context context) {
        Intent intent = new Intent("ru.yandex.common.clid.intent.CLIDABLE");
        List<ResolveInfo> broadcastReceivers =
                context.getPackageManager().queryBroadcastReceivers(intent, 0);
        final Set<String> returnList = new HashSet<String>(broadcastReceivers.size());
        for (ResolveInfo info : broadcastReceivers) {
            // A package with several matching receivers appears only once because the result is a
            // set.
            returnList.add(info.activityInfo.packageName);
        }
        return returnList;
    }

    /**
     * Returns all old clid implementations without new clid implementations.
     *
     * @param context - request context
     * @return all old clidable packages (without new clidable packages).
     */
    @NonNull
    public static Set<String> getOldClidablePackages(@NonNull Context context) {
        Set<String> returnList = getOldClidablePackagesUnsafe(context);
        // Example: old {a, b} and new {b, c} gives {a}.
        returnList.removeAll(getClidablePackages(context));
        return returnList;
    }

    @NonNull
    public static Set<String> getClidablePackages(@NonNull Context context) {
        final Intent searchlibIntent = new Intent("ru.yandex.searchlib.CLIDABLE");
        final List<ResolveInfo> services = context.getPackageManager()
                .queryIntentServices(searchlibIntent, PackageManager.GET_DISABLED_COMPONENTS);

        final Set<String> result = new HashSet<String>(services.size());
        for (final ResolveInfo serviceInfo : services) {
            result.add(serviceInfo.serviceInfo.packageName);
        }
        return result;
    }

    /**
     * Includes both new and old clid implementations.
     *
     * @param context - context
     * @return all clidable packages (including both old and new ones).
     */
    @NonNull
    public static Set<String> getAllClidablePackages(@NonNull Context context) {
        Set<String> result = getClidablePackages(context);
        // Example: new {b, c} plus old {a, b} gives {a, b, c}.
        result.addAll(getOldClidablePackagesUnsafe(context));
        return result;
    }
}
