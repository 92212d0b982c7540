/*
 * Static setter that stores a dispatching injector in an InjectableFragment's
 * childFragmentInjector with no check, so null is stored as it is. supportFragmentInjector()
 * returns whatever was set last.
 */
package com.quararia.simplevlcplayer.dagger.injectors;

import androidx.fragment.app.Fragment;

import dagger.android.DispatchingAndroidInjector;

/**
 * Fills the child-fragment injector of an InjectableFragment; the field is written directly, so it
 * must stay package-visible to this class.
 */
public final class InjectableFragment_MembersInjector {

    public static void injectChildFragmentInjector(
            InjectableFragment instance, DispatchingAndroidInjector<Fragment> childFragmentInjector) {
        instance.childFragmentInjector = childFragmentInjector;
    }
}
