/*
 * Fills the libVlc and player fields of an existing MediaPlayerService, using the
 * dagger.MembersInjector contract. injectMembers takes one value from each stored Provider and
 * passes it to the matching static setter, which writes that field directly.
 */
package com.quararia.simplevlcplayer.services;

import com.quararia.simplevlcplayer.contracts.VlcMediaPlayer;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.videolan.libvlc.LibVLC;

public final class MediaPlayerService_MembersInjector implements MembersInjector<MediaPlayerService> {
  private final Provider<LibVLC> libVlcProvider;

  private final Provider<VlcMediaPlayer> playerProvider;

  public MediaPlayerService_MembersInjector(
      Provider<LibVLC> libVlcProvider, Provider<VlcMediaPlayer> playerProvider) {
    this.libVlcProvider = libVlcProvider;
    this.playerProvider = playerProvider;
  }

  public static MembersInjector<MediaPlayerService> create(Provider<LibVLC> libVlcProvider,
      Provider<VlcMediaPlayer> playerProvider) {
    return new MediaPlayerService_MembersInjector(libVlcProvider, playerProvider);
  }

  /**
   * Both providers are asked again on every call, so libVlc is always set before player. Whether
   * the values are new or shared objects is up to the providers.
   */
  @Override
  public void injectMembers(MediaPlayerService instance) {
    injectLibVlc(instance, libVlcProvider.get());
    injectPlayer(instance, playerProvider.get());
  }

  /**
   * The static setters let a caller supply values without a Provider. They assign whatever they
   * are given, including null.
   */
  public static void injectLibVlc(MediaPlayerService instance, LibVLC libVlc) {
    instance.libVlc = libVlc;
  }

  public static void injectPlayer(MediaPlayerService instance, VlcMediaPlayer player) {
    instance.player = player;
  }
}
