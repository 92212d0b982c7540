/*
 * Stand-in for dagger-android-support's HasSupportFragmentInjector on androidx fragments: the
 * served dagger-android-support versions name the old support-library Fragment.
 */
package dagger.android.support;

import androidx.fragment.app.Fragment;

import dagger.android.AndroidInjector;

public interface HasSupportFragmentInjector {
    AndroidInjector<Fragment> supportFragmentInjector();
}
