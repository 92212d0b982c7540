/*
 * Copies injector values into an InjectableAppCompatActivity's two package-private fields, so it
 * must stay in the activity's package to reach them. The constructor and create keep one provider
 * per field. injectMembers asks each provider once per call and writes the support field before
 * the framework one. The two static methods each set a single field from a value the caller
 * already holds, bypassing the providers.
 */
package com.quararia.simplevlcplayer.dagger.injectors;

import androidx.fragment.app.Fragment;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class InjectableAppCompatActivity_MembersInjector
        implements MembersInjector<InjectableAppCompatActivity> {
    /**
     * The providers are used only in injectMembers, and each call to it asks them again rather
     * than reusing an earlier value.
     */
    private final Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;

    private final Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider;

    /**
     * Argument order is support provider first, then framework; create passes them through in that
     * same order.
     */
    public InjectableAppCompatActivity_MembersInjector(
            Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
            Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider) {
        this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
        this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
    }

    public static MembersInjector<InjectableAppCompatActivity> create(
            Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
            Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider) {
        return new InjectableAppCompatActivity_MembersInjector(
                supportFragmentInjectorProvider, frameworkFragmentInjectorProvider);
    }

    @Override
    public void injectMembers(InjectableAppCompatActivity instance) {
        // If either provider throws, injectMembers stops there, so a failure on the framework side
        // leaves the support field already set.
        instance.supportFragmentInjector = supportFragmentInjectorProvider.get();
        instance.frameworkFragmentInjector = frameworkFragmentInjectorProvider.get();
    }

    /**
     * Sets only the support field and ignores the stored providers; the framework field is left
     * untouched.
     */
    public static void injectSupportFragmentInjector(
            InjectableAppCompatActivity instance,
            DispatchingAndroidInjector<Fragment> supportFragmentInjector) {
        instance.supportFragmentInjector = supportFragmentInjector;
    }

    public static void injectFrameworkFragmentInjector(
            InjectableAppCompatActivity instance,
            DispatchingAndroidInjector<android.app.Fragment> frameworkFragmentInjector) {
        instance.frameworkFragmentInjector = frameworkFragmentInjector;
    }
}
