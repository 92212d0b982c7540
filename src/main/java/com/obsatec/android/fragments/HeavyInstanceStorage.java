/*
 * getInstance returns the same storage for a FragmentManager on every call. It looks first by tag,
 * then in sPending while the add transaction is still queued, and only then creates and commits a
 * new one. Callers push a Bundle under a tag before recreation and pop it afterwards.
 */
package com.obsatec.android.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;

/**
 * Keeps state too large for a saved-instance Bundle across an activity's recreation: a retained
 * fragment without a view, one per FragmentManager, holding bundles by tag.
 */
public class HeavyInstanceStorage extends Fragment {
    private static final String TAG = HeavyInstanceStorage.class.getSimpleName();

    /** Storages whose add transaction has been committed but not yet run, by manager. */
    private static final HashMap<FragmentManager, HeavyInstanceStorage> sPending = new HashMap<>();

    private final HashMap<String, Bundle> mData = new HashMap<>();

    public HeavyInstanceStorage() {
        // A retained fragment survives configuration changes, and mData survives with it.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Once the fragment manager has created it, the tag lookup finds it, so the pending entry
        // is dropped.
        sPending.values().remove(this);
    }

    /**
     * The storage of fm, added to it on first use.
     */
    public static HeavyInstanceStorage getInstance(FragmentManager fm) {
        HeavyInstanceStorage storage = (HeavyInstanceStorage) fm.findFragmentByTag(TAG);
        if (storage == null) {
            storage = sPending.get(fm);
        }
        if (storage == null) {
            storage = new HeavyInstanceStorage();
            sPending.put(fm, storage);
            // commitAllowingStateLoss runs later and also works after state is saved. Until it
            // runs, findFragmentByTag misses the storage, which is why sPending holds it.
            fm.beginTransaction().add(storage, TAG).commitAllowingStateLoss();
        }
        return storage;
    }

    public void pushData(String tag, Bundle data) {
        mData.put(tag, data);
    }

    /**
     * @return the bundle pushed under tag, removed from the storage; null when none
     */
    public Bundle popData(String tag) {
        return mData.remove(tag);
    }
}
