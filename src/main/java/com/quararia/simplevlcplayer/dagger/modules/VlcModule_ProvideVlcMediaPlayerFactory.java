/*
 * Supplies the app's VlcMediaPlayer by passing a LibVLC, taken from its provider, to
 * VlcModule.provideVlcMediaPlayer. The chain is get, then provideInstance, which asks
 * libVlcProvider for a LibVLC on each call, then proxyProvideVlcMediaPlayer, which throws a
 * NullPointerException with the shown message if the module returns null.
 */
package com.quararia.simplevlcplayer.dagger.modules;

import com.quararia.simplevlcplayer.contracts.VlcMediaPlayer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.videolan.libvlc.LibVLC;

public final class VlcModule_ProvideVlcMediaPlayerFactory implements Factory<VlcMediaPlayer> {
    private final VlcModule module;

    private final Provider<LibVLC> libVlcProvider;

    public VlcModule_ProvideVlcMediaPlayerFactory(
            VlcModule module, Provider<LibVLC> libVlcProvider) {
        this.module = module;
        this.libVlcProvider = libVlcProvider;
    }

    @Override
    public VlcMediaPlayer get() {
        // No value is kept between calls, so two calls make two module calls and two LibVLC
        // requests.
        return provideInstance(module, libVlcProvider);
    }

    public static VlcMediaPlayer provideInstance(VlcModule module, Provider<LibVLC> libVlcProvider) {
        return proxyProvideVlcMediaPlayer(module, libVlcProvider.get());
    }

    public static VlcModule_ProvideVlcMediaPlayerFactory create(VlcModule module, Provider<LibVLC> libVlcProvider) {
        return new VlcModule_ProvideVlcMediaPlayerFactory(module, libVlcProvider);
    }

    /**
     * Takes a ready LibVLC, so callers holding one can bypass the provider.
     */
    public static VlcMediaPlayer proxyProvideVlcMediaPlayer(VlcModule instance, LibVLC libVLC) {
        return Preconditions.checkNotNull(
                instance.provideVlcMediaPlayer(libVLC),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
