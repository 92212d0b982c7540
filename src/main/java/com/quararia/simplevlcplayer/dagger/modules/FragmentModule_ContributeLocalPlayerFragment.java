/*
 * Registers LocalPlayerFragment for injection. The Binds method puts the subcomponent's builder
 * into the support-fragment injector map, keyed by the fragment's class, and that subcomponent
 * injects the fragment.
 */
package com.quararia.simplevlcplayer.dagger.modules;

import androidx.fragment.app.Fragment;

import com.quararia.simplevlcplayer.fragments.LocalPlayerFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = FragmentModule_ContributeLocalPlayerFragment.LocalPlayerFragmentSubcomponent.class)
public abstract class FragmentModule_ContributeLocalPlayerFragment {
  private FragmentModule_ContributeLocalPlayerFragment() {}

  /**
   * ClassKey keys the entry by LocalPlayerFragment's class. Parent fragments or the activity look
   * it up there when the fragment attaches.
   */
  @Binds
  @IntoMap
  @ClassKey(LocalPlayerFragment.class)
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      LocalPlayerFragmentSubcomponent.Builder builder);

  @Subcomponent
  public interface LocalPlayerFragmentSubcomponent extends AndroidInjector<LocalPlayerFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<LocalPlayerFragment> {}
  }
}
