/*
 * Support fragment that injects itself in onAttach, before calling super, through the nearest
 * ancestor fragment, or else the host activity, that implements HasSupportFragmentInjector. Once
 * injected, its childFragmentInjector is what its own child InjectableFragments find when they
 * search upward.
 */
package com.quararia.simplevlcplayer.dagger.injectors;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;

import javax.inject.Inject;

/**
 * Base fragment that is injected on attach by the nearest parent fragment, or else the activity,
 * that holds a support-fragment injector, and serves its own child fragments in turn.
 */
public abstract class InjectableFragment extends Fragment implements HasSupportFragmentInjector {

    @Inject
    DispatchingAndroidInjector<Fragment> childFragmentInjector;

    @Override
    public void onAttach(@NonNull Context context) {
        // Injection runs before super.onAttach, so injected fields are set before the rest of the
        // lifecycle runs.
        findInjector().supportFragmentInjector().inject(this);
        super.onAttach(context);
    }

    private HasSupportFragmentInjector findInjector() {
        // Walks up from the direct parent, so the closest provider wins: a child of a nested
        // InjectableFragment uses that fragment's injector, not the activity's.
        for (Fragment parent = getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (parent instanceof HasSupportFragmentInjector) {
                return (HasSupportFragmentInjector) parent;
            }
        }
        if (getActivity() instanceof HasSupportFragmentInjector) {
            return (HasSupportFragmentInjector) getActivity();
        }
        // Reached when neither an ancestor nor the activity provides an injector, so attaching
        // such a fragment fails.
        throw new IllegalArgumentException("No injector was found for " + getClass().getCanonicalName());
    }

    @Override
    public AndroidInjector<Fragment> supportFragmentInjector() {
        return childFragmentInjector;
    }
}
