/*
 * Registers MediaPlayerActivity for injection. The Binds method puts the subcomponent's builder
 * into the activity-injector map, keyed by the activity's class, and that subcomponent injects
 * MediaPlayerActivity.
 */
package com.quararia.simplevlcplayer.dagger.modules;

import android.app.Activity;

import com.quararia.simplevlcplayer.activities.MediaPlayerActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.android.ActivityKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = ActivityModule_ContributeMediaPlayerActivity.MediaPlayerActivitySubcomponent.class)
public abstract class ActivityModule_ContributeMediaPlayerActivity {
  /**
   * The private constructor and abstract class mean the module is never instantiated; Dagger reads
   * only its declarations.
   */
  private ActivityModule_ContributeMediaPlayerActivity() {}

  /**
   * ActivityKey keys the map entry by MediaPlayerActivity's class, which the activity dispatching
   * injector looks up.
   */
  @Binds
  @IntoMap
  @ActivityKey(MediaPlayerActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(
      MediaPlayerActivitySubcomponent.Builder builder);

  @Subcomponent
  public interface MediaPlayerActivitySubcomponent extends AndroidInjector<MediaPlayerActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<MediaPlayerActivity> {}
  }
}
