/*
 * Supplies the default clid-manager behaviour: entry-point updates do nothing, and the available
 * clid types are the distinct values of ClidManager.CLID_TYPE_MAP.
 */
package ru.yandex.common.clid;

import android.content.Context;
import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

public class ClidManagerBehaviorImpl implements ClidManagerBehavior {

    /**
     * Built once, when the class loads, and the same set instance is returned to every caller.
     */
    private static final Set<String> AVAILABLE_CLIDS = new HashSet<>(ClidManager.CLID_TYPE_MAP.values());

    @Override
    public void updateEntryPoints(@NonNull final Context context, @NonNull final ClidManager clidManager,
                                  @NonNull final ClidProvider clidProvider) throws InterruptedException {
    }

    @Override
    @NonNull
    public Set<String> getAvailableClidTypes() {
        return AVAILABLE_CLIDS;
    }
}
