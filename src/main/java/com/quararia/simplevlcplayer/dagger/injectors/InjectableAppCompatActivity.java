/*
 * Base activity that fills two fragment injector fields from the application-wide injector and
 * hands them out to framework and support-library fragments. Both getters return the injected
 * fields as they stand, so they yield null if called before onCreate has run the injection.
 */
package com.quararia.simplevlcplayer.dagger.injectors;

import android.app.Fragment;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quararia.simplevlcplayer.dagger.DaggerInjector;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasFragmentInjector;
import dagger.android.support.HasSupportFragmentInjector;

import javax.inject.Inject;

public abstract class InjectableAppCompatActivity
        extends AppCompatActivity implements HasFragmentInjector, HasSupportFragmentInjector {

    /**
     * Serves fragments of the platform android.app.Fragment type, which is the type the
     * HasFragmentInjector contract asks for.
     */
    @Inject
    DispatchingAndroidInjector<Fragment> frameworkFragmentInjector;

    /**
     * Serves androidx fragments, so a subclass can host both kinds of fragment.
     */
    @Inject
    DispatchingAndroidInjector<androidx.fragment.app.Fragment> supportFragmentInjector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before the superclass call, which restores the fragments that ask for
        // their injector as they attach.
        DaggerInjector
                .getInstance(getApplicationContext())
                .activityInjector()
                .inject(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    public AndroidInjector<Fragment> fragmentInjector() {
        // Returns whatever onCreate injected; no lookup or fallback happens here.
        return frameworkFragmentInjector;
    }

    @Override
    public AndroidInjector<androidx.fragment.app.Fragment> supportFragmentInjector() {
        return supportFragmentInjector;
    }
}
