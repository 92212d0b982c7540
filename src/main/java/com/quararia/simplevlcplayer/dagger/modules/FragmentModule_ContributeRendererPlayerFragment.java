/*
 * Registers RendererPlayerFragment for injection. The Binds method puts the subcomponent's builder
 * into the support-fragment injector map, keyed by the fragment's class, and that subcomponent
 * injects the fragment.
 */
package com.quararia.simplevlcplayer.dagger.modules;

import androidx.fragment.app.Fragment;

import com.quararia.simplevlcplayer.fragments.RendererPlayerFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = FragmentModule_ContributeRendererPlayerFragment.RendererPlayerFragmentSubcomponent.class)
public abstract class FragmentModule_ContributeRendererPlayerFragment {
  private FragmentModule_ContributeRendererPlayerFragment() {}

  /**
   * ClassKey keys the entry by RendererPlayerFragment's class, the fragment shown while playback
   * goes to a renderer.
   */
  @Binds
  @IntoMap
  @ClassKey(RendererPlayerFragment.class)
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      RendererPlayerFragmentSubcomponent.Builder builder);

  @Subcomponent
  public interface RendererPlayerFragmentSubcomponent extends AndroidInjector<RendererPlayerFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<RendererPlayerFragment> {}
  }
}
