/*
 * Supplies a LibVLC instance by calling VlcModule.provideLibVlc with a Context taken from the
 * context provider. get delegates to provideInstance, which reads the context on every call and
 * hands it to proxyProvideLibVlc. That method throws a NullPointerException with the message shown
 * if the module returns null.
 */
package com.quararia.simplevlcplayer.dagger.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.videolan.libvlc.LibVLC;

public final class VlcModule_ProvideLibVlcFactory implements Factory<LibVLC> {
    private final VlcModule module;

    private final Provider<Context> contextProvider;

    public VlcModule_ProvideLibVlcFactory(
            VlcModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public LibVLC get() {
        return provideInstance(module, contextProvider);
    }

    public static LibVLC provideInstance(VlcModule module, Provider<Context> contextProvider) {
        return proxyProvideLibVlc(module, contextProvider.get());
    }

    public static VlcModule_ProvideLibVlcFactory create(VlcModule module, Provider<Context> contextProvider) {
        return new VlcModule_ProvideLibVlcFactory(module, contextProvider);
    }

    /**
     * Can be called directly with a Context already in hand, skipping the provider.
     */
    public static LibVLC proxyProvideLibVlc(VlcModule instance, Context context) {
        return Preconditions.checkNotNull(
                instance.provideLibVlc(context),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
