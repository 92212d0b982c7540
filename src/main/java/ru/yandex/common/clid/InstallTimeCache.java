/*
 * Maps package names to installation times in memory; getInstallTime returns null for a package
 * never added, and adding a name again replaces its time.
 */
package ru.yandex.common.clid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import java.util.Map;

public class InstallTimeCache {
    @NonNull
    private final Map<String, Long> cache = new ArrayMap<>();

    @Nullable
    public Long getInstallTime(@NonNull final String packageName) {
        return cache.get(packageName);
    }

    public void addInstallTime(@NonNull final String packageName, final long installTime) {
        cache.put(packageName, installTime);
    }
}
