/*
 * Supplies the clid types registration requires in the store map, and the extra entry-point setup
 * run once the provider is ready.
 */
package ru.yandex.common.clid;

import android.content.Context;
import androidx.annotation.NonNull;

import java.util.Set;

public interface ClidManagerBehavior {

    @NonNull
    Set<String> getAvailableClidTypes();

    void updateEntryPoints(@NonNull Context context, @NonNull ClidManager clidManager, @NonNull ClidProvider clidProvider) throws InterruptedException;

}
