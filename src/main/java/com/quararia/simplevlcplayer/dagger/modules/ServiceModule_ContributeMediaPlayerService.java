/*
 * Registers MediaPlayerService for injection. The Binds method puts the subcomponent's builder
 * into the service-injector map, keyed by the service's class, and that subcomponent injects the
 * service.
 */
package com.quararia.simplevlcplayer.dagger.modules;

import android.app.Service;

import com.quararia.simplevlcplayer.services.MediaPlayerService;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.android.ServiceKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = ServiceModule_ContributeMediaPlayerService.MediaPlayerServiceSubcomponent.class)
public abstract class ServiceModule_ContributeMediaPlayerService {
  private ServiceModule_ContributeMediaPlayerService() {}

  /**
   * ServiceKey keys the entry by MediaPlayerService's class, which DaggerInjector's
   * serviceInjector looks up.
   */
  @Binds
  @IntoMap
  @ServiceKey(MediaPlayerService.class)
  abstract AndroidInjector.Factory<? extends Service> bindAndroidInjectorFactory(
      MediaPlayerServiceSubcomponent.Builder builder);

  @Subcomponent
  public interface MediaPlayerServiceSubcomponent extends AndroidInjector<MediaPlayerService> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<MediaPlayerService> {}
  }
}
