/*
 * Builds one MainComponent on first use from the application context and lets it fill this
 * object's dispatching injectors. Those injectors map each activity, fragment, service and other
 * Android class to its own injector. getInstance is synchronized, so concurrent first calls build
 * the component only once. Later calls return the same object whatever context they pass. Only the
 * activity and service injectors are handed out here.
 */
package com.quararia.simplevlcplayer.dagger;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;

import com.quararia.simplevlcplayer.dagger.components.DaggerMainComponent;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Inject;

/**
 * The player library's one injector, made on first use from the application context: the host
 * application need not know Dagger. Activities and services inject themselves through it.
 */
public class DaggerInjector {
    /**
     * Set on the first getInstance call and kept for the life of the process.
     */
    private static DaggerInjector instance;

    @Inject
    DispatchingAndroidInjector<Activity> activityInjector;

    @Inject
    DispatchingAndroidInjector<BroadcastReceiver> broadcastReceiverInjector;

    @Inject
    DispatchingAndroidInjector<Fragment> fragmentInjector;

    @Inject
    DispatchingAndroidInjector<androidx.fragment.app.Fragment> supportFragmentInjector;

    @Inject
    DispatchingAndroidInjector<Service> serviceInjector;

    @Inject
    DispatchingAndroidInjector<ContentProvider> contentProviderInjector;

    public static synchronized DaggerInjector getInstance(Context context) {
        if (instance == null) {
            instance = new DaggerInjector();
            // The application context is bound instead of the caller's, so the singleton doesn't
            // keep an activity alive.
            DaggerMainComponent.builder()
                    .context(context.getApplicationContext())
                    .build()
                    .inject(instance);
        }
        return instance;
    }

    public AndroidInjector<Activity> activityInjector() {
        return activityInjector;
    }

    public AndroidInjector<Service> serviceInjector() {
        return serviceInjector;
    }
}
