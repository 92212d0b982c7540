/*
 * Singleton Dagger component. Its modules register one injector factory each for
 * MediaPlayerActivity, the two player fragments and MediaPlayerService, alongside VlcModule's
 * bindings and the maps of AndroidInjectionModule. Its builder must receive a Context before
 * build, and inject then fills a DaggerInjector.
 */
package com.quararia.simplevlcplayer.dagger.components;

import android.content.Context;

import com.quararia.simplevlcplayer.dagger.DaggerInjector;
import com.quararia.simplevlcplayer.dagger.modules.ActivityModule_ContributeMediaPlayerActivity;
import com.quararia.simplevlcplayer.dagger.modules.FragmentModule_ContributeLocalPlayerFragment;
import com.quararia.simplevlcplayer.dagger.modules.FragmentModule_ContributeRendererPlayerFragment;
import com.quararia.simplevlcplayer.dagger.modules.ServiceModule_ContributeMediaPlayerService;
import com.quararia.simplevlcplayer.dagger.modules.VlcModule;

import dagger.BindsInstance;
import dagger.Component;
import dagger.android.AndroidInjectionModule;

import javax.inject.Singleton;

/**
 * The player's root component (DaggerMainComponent is its generated form): it fills the
 * DaggerInjector with the dispatching injectors of the activity, the fragments and the service.
 */
@Singleton
@Component(modules = {
        AndroidInjectionModule.class,
        VlcModule.class,
        ActivityModule_ContributeMediaPlayerActivity.class,
        FragmentModule_ContributeLocalPlayerFragment.class,
        FragmentModule_ContributeRendererPlayerFragment.class,
        ServiceModule_ContributeMediaPlayerService.class
})
public interface MainComponent {

    // Fills every @Inject field of the given DaggerInjector with the dispatching injectors built
    // from the modules' maps.
    void inject(DaggerInjector app);

    @Component.Builder
    interface Builder {
        @BindsInstance
        Builder context(Context context);

        MainComponent build();
    }
}
