/*
 * Static setters, one for each @Inject field of DaggerInjector, that store the injector they are
 * given in that field. They make no checks, so a null argument is stored as null. activityInjector
 * and serviceInjector must be set before DaggerInjector's accessors hand them out, or those
 * accessors return null.
 */
package com.quararia.simplevlcplayer.dagger;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;

import dagger.android.DispatchingAndroidInjector;

/**
 * Fills the dispatching injectors of a DaggerInjector; each field is written directly, so the
 * fields must stay package-visible to this class.
 */
public final class DaggerInjector_MembersInjector {

    public static void injectActivityInjector(
            DaggerInjector instance, DispatchingAndroidInjector<Activity> activityInjector) {
        // A later call overwrites the earlier value, and activityInjector() returns the newest
        // one.
        instance.activityInjector = activityInjector;
    }

    public static void injectBroadcastReceiverInjector(
            DaggerInjector instance, DispatchingAndroidInjector<BroadcastReceiver> broadcastReceiverInjector) {
        instance.broadcastReceiverInjector = broadcastReceiverInjector;
    }

    public static void injectFragmentInjector(
            DaggerInjector instance, DispatchingAndroidInjector<Fragment> fragmentInjector) {
        instance.fragmentInjector = fragmentInjector;
    }

    public static void injectSupportFragmentInjector(
            DaggerInjector instance,
            DispatchingAndroidInjector<androidx.fragment.app.Fragment> supportFragmentInjector) {
        instance.supportFragmentInjector = supportFragmentInjector;
    }

    public static void injectServiceInjector(
            DaggerInjector instance, DispatchingAndroidInjector<Service> serviceInjector) {
        // The service injector stored here is what serviceInjector() returns to services that
        // inject themselves.
        instance.serviceInjector = serviceInjector;
    }

    public static void injectContentProviderInjector(
            DaggerInjector instance, DispatchingAndroidInjector<ContentProvider> contentProviderInjector) {
        // Content-provider, broadcast-receiver and framework-fragment injectors are stored too,
        // although DaggerInjector exposes no accessor for them.
        instance.contentProviderInjector = contentProviderInjector;
    }
}
