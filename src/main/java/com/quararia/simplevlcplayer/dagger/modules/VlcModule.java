/*
 * Supplies the libVLC objects for injection. The LibVLC is scoped as a singleton, so every
 * injection in the component shares one instance. The player provider has no scope, so each
 * injection point gets a new VlcMediaPlayerImpl built on that shared LibVLC.
 */
package com.quararia.simplevlcplayer.dagger.modules;

import android.content.Context;

import com.quararia.simplevlcplayer.contracts.VlcMediaPlayer;
import com.quararia.simplevlcplayer.players.VlcMediaPlayerImpl;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import org.videolan.libvlc.LibVLC;

/**
 * One LibVLC for the component, and a new player on it for each service.
 */
@Module
public class VlcModule {

    @Provides
    @Singleton
    LibVLC provideLibVlc(Context context) {
        // The Context has to be bound by the component that installs this module.
        return new LibVLC(context);
    }

    @Provides
    VlcMediaPlayer provideVlcMediaPlayer(LibVLC libVlc) {
        // Unscoped: each call makes a new player, and whoever receives it owns it and must release
        // it.
        return new VlcMediaPlayerImpl(libVlc);
    }
}
