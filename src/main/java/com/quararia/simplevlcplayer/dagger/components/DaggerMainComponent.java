/*
 * Builds the app's dependency graph from a Builder that must receive an Android Context, then
 * hands the application object a set of dispatching injectors keyed by component class. When one
 * of those dispatchers later meets a MediaPlayerActivity, a LocalPlayerFragment, a
 * RendererPlayerFragment or a MediaPlayerService, it takes the matching nested builder from its
 * provider, seeds it with that instance, builds it and calls inject to fill the instance's fields.
 * The activity and both player fragments are themselves given dispatchers, so fragments nested
 * inside them resolve through the same class map. The Context and one lazily created LibVLC are
 * held once per graph; dispatchers, maps and media players are rebuilt on every request.
 */
package com.quararia.simplevlcplayer.dagger.components;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;

import com.quararia.simplevlcplayer.activities.MediaPlayerActivity;
import com.quararia.simplevlcplayer.contracts.VlcMediaPlayer;
import com.quararia.simplevlcplayer.dagger.DaggerInjector;
import com.quararia.simplevlcplayer.dagger.DaggerInjector_MembersInjector;
import com.quararia.simplevlcplayer.dagger.injectors.InjectableAppCompatActivity_MembersInjector;
import com.quararia.simplevlcplayer.dagger.injectors.InjectableFragment_MembersInjector;
import com.quararia.simplevlcplayer.dagger.modules.ActivityModule_ContributeMediaPlayerActivity;
import com.quararia.simplevlcplayer.dagger.modules.FragmentModule_ContributeLocalPlayerFragment;
import com.quararia.simplevlcplayer.dagger.modules.FragmentModule_ContributeRendererPlayerFragment;
import com.quararia.simplevlcplayer.dagger.modules.ServiceModule_ContributeMediaPlayerService;
import com.quararia.simplevlcplayer.dagger.modules.VlcModule;
import com.quararia.simplevlcplayer.dagger.modules.VlcModule_ProvideLibVlcFactory;
import com.quararia.simplevlcplayer.dagger.modules.VlcModule_ProvideVlcMediaPlayerFactory;
import com.quararia.simplevlcplayer.fragments.LocalPlayerFragment;
import com.quararia.simplevlcplayer.fragments.RendererPlayerFragment;
import com.quararia.simplevlcplayer.services.MediaPlayerService;
import com.quararia.simplevlcplayer.services.MediaPlayerService_MembersInjector;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import org.videolan.libvlc.LibVLC;

public final class DaggerMainComponent implements MainComponent {
  /**
   * Kept from the Builder so getVlcMediaPlayer can call the module's provide method directly on
   * each request.
   */
  private VlcModule vlcModule;

  private Provider<Context> contextProvider;

  /**
   * Wrapped in DoubleCheck, so the first get() builds the LibVLC from the context and every later
   * get() on this graph returns that same instance.
   */
  private Provider<LibVLC> provideLibVlcProvider;

  /**
   * Each provider in this group hands out a brand-new subcomponent builder per get(), so one
   * seeded builder is never reused across two injected objects.
   */
  private Provider<ActivityModule_ContributeMediaPlayerActivity.MediaPlayerActivitySubcomponent.Builder>
      mediaPlayerActivitySubcomponentBuilderProvider;

  private Provider<FragmentModule_ContributeLocalPlayerFragment.LocalPlayerFragmentSubcomponent.Builder>
      localPlayerFragmentSubcomponentBuilderProvider;

  private Provider<FragmentModule_ContributeRendererPlayerFragment.RendererPlayerFragmentSubcomponent.Builder>
      rendererPlayerFragmentSubcomponentBuilderProvider;

  private Provider<ServiceModule_ContributeMediaPlayerService.MediaPlayerServiceSubcomponent.Builder>
      mediaPlayerServiceSubcomponentBuilderProvider;

  private DaggerMainComponent(Builder builder) {
    initialize(builder);
  }

  public static MainComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Only MediaPlayerActivity is mapped; the raw Provider cast is needed because Java generics will
   * not treat a provider of the subcomponent Builder as a provider of AndroidInjector.Factory,
   * even though the Builder acts as one.
   */
  @SuppressWarnings("unchecked")
  private Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>
      getActivityFactoryProviders() {
    return Collections
        .singletonMap(MediaPlayerActivity.class, (Provider) mediaPlayerActivitySubcomponentBuilderProvider);
  }

  /**
   * A new dispatcher and a new map are built on every call, so callers each get their own instance
   * over the same shared builder providers.
   */
  @SuppressWarnings("rawtypes")
  private DispatchingAndroidInjector<Activity> getDispatchingAndroidInjectorOfActivity() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(getActivityFactoryProviders());
  }

  /**
   * The map is empty, so this dispatcher holds no factory for any BroadcastReceiver class.
   */
  @SuppressWarnings("unchecked")
  private DispatchingAndroidInjector<BroadcastReceiver> getDispatchingAndroidInjectorOfBroadcastReceiver() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.<Class<? extends BroadcastReceiver>, javax.inject.Provider<AndroidInjector.Factory<? extends BroadcastReceiver>>>emptyMap());
  }

  /**
   * Empty map: no framework Fragment class has a factory here, although the activity still
   * receives this dispatcher.
   */
  @SuppressWarnings("unchecked")
  private DispatchingAndroidInjector<Fragment> getDispatchingAndroidInjectorOfFragment() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.<Class<? extends Fragment>, javax.inject.Provider<AndroidInjector.Factory<? extends Fragment>>>emptyMap());
  }

  /**
   * Sized for exactly two entries; both player fragment classes share this map, which also backs
   * their child-fragment injectors.
   */
  @SuppressWarnings("unchecked")
  private Map<Class<? extends androidx.fragment.app.Fragment>,
          Provider<AndroidInjector.Factory<? extends androidx.fragment.app.Fragment>>>
      getSupportFragmentFactoryProviders() {
    return MapBuilder
        .<Class<? extends androidx.fragment.app.Fragment>, Provider<AndroidInjector.Factory<? extends androidx.fragment.app.Fragment>>>newMapBuilder(2)
        .put(LocalPlayerFragment.class, (Provider) localPlayerFragmentSubcomponentBuilderProvider)
        .put(RendererPlayerFragment.class, (Provider) rendererPlayerFragmentSubcomponentBuilderProvider)
        .build();
  }

  @SuppressWarnings("rawtypes")
  private DispatchingAndroidInjector<androidx.fragment.app.Fragment> getDispatchingAndroidInjectorOfSupportFragment() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(getSupportFragmentFactoryProviders());
  }

  /**
   * Only MediaPlayerService is mapped, with the same raw cast to fit the factory type as the
   * activity map.
   */
  @SuppressWarnings("unchecked")
  private Map<Class<? extends Service>, Provider<AndroidInjector.Factory<? extends Service>>>
      getServiceFactoryProviders() {
    return Collections
        .singletonMap(MediaPlayerService.class, (Provider) mediaPlayerServiceSubcomponentBuilderProvider);
  }

  @SuppressWarnings("rawtypes")
  private DispatchingAndroidInjector<Service> getDispatchingAndroidInjectorOfService() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(getServiceFactoryProviders());
  }

  /**
   * Empty map, so no ContentProvider class has a factory.
   */
  @SuppressWarnings("unchecked")
  private DispatchingAndroidInjector<ContentProvider> getDispatchingAndroidInjectorOfContentProvider() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.<Class<? extends ContentProvider>, javax.inject.Provider<AndroidInjector.Factory<? extends ContentProvider>>>emptyMap());
  }

  /**
   * Not cached: each call asks the module for a new VlcMediaPlayer, but all of them are built on
   * the single shared LibVLC from the DoubleCheck provider.
   */
  private VlcMediaPlayer getVlcMediaPlayer() {
    return VlcModule_ProvideVlcMediaPlayerFactory.proxyProvideVlcMediaPlayer(vlcModule, provideLibVlcProvider.get());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // The four anonymous providers come first because the dispatcher maps read these fields,
    // though nothing dereferences them until an injection happens.
    this.mediaPlayerActivitySubcomponentBuilderProvider =
        new Provider<ActivityModule_ContributeMediaPlayerActivity.MediaPlayerActivitySubcomponent.Builder>() {
          @Override
          public ActivityModule_ContributeMediaPlayerActivity.MediaPlayerActivitySubcomponent.Builder get() {
            return new MediaPlayerActivitySubcomponentBuilder();
          }
        };
    this.localPlayerFragmentSubcomponentBuilderProvider =
        new Provider<FragmentModule_ContributeLocalPlayerFragment.LocalPlayerFragmentSubcomponent.Builder>() {
          @Override
          public FragmentModule_ContributeLocalPlayerFragment.LocalPlayerFragmentSubcomponent.Builder get() {
            return new LocalPlayerFragmentSubcomponentBuilder();
          }
        };
    this.rendererPlayerFragmentSubcomponentBuilderProvider =
        new Provider<FragmentModule_ContributeRendererPlayerFragment.RendererPlayerFragmentSubcomponent.Builder>() {
          @Override
          public FragmentModule_ContributeRendererPlayerFragment.RendererPlayerFragmentSubcomponent.Builder get() {
            return new RendererPlayerFragmentSubcomponentBuilder();
          }
        };
    this.mediaPlayerServiceSubcomponentBuilderProvider =
        new Provider<ServiceModule_ContributeMediaPlayerService.MediaPlayerServiceSubcomponent.Builder>() {
          @Override
          public ServiceModule_ContributeMediaPlayerService.MediaPlayerServiceSubcomponent.Builder get() {
            return new MediaPlayerServiceSubcomponentBuilder();
          }
        };
    // contextProvider must be assigned before the next statement, because the LibVLC factory
    // captures this provider at creation time; reversing them would pass in null.
    this.contextProvider = InstanceFactory.create(builder.context);
    this.provideLibVlcProvider =
        DoubleCheck.provider(VlcModule_ProvideLibVlcFactory.create(builder.vlcModule, contextProvider));
    // Copied last; nothing in initialize reads this field, only getVlcMediaPlayer does later.
    this.vlcModule = builder.vlcModule;
  }

  @Override
  public void inject(DaggerInjector app) {
    injectDaggerInjector(app);
  }

  private DaggerInjector injectDaggerInjector(DaggerInjector instance) {
    DaggerInjector_MembersInjector
        .injectActivityInjector(instance, getDispatchingAndroidInjectorOfActivity());
    DaggerInjector_MembersInjector
        .injectBroadcastReceiverInjector(instance, getDispatchingAndroidInjectorOfBroadcastReceiver());
    DaggerInjector_MembersInjector.injectFragmentInjector(instance, getDispatchingAndroidInjectorOfFragment());
    DaggerInjector_MembersInjector
        .injectSupportFragmentInjector(instance, getDispatchingAndroidInjectorOfSupportFragment());
    DaggerInjector_MembersInjector.injectServiceInjector(instance, getDispatchingAndroidInjectorOfService());
    DaggerInjector_MembersInjector
        .injectContentProviderInjector(instance, getDispatchingAndroidInjectorOfContentProvider());
    return instance;
  }

  /**
   * Collects the inputs for the graph; only the context has a setter, so the module always comes
   * from the default in build.
   */
  private static final class Builder implements MainComponent.Builder {
    private VlcModule vlcModule;

    private Context context;

    @Override
    public Builder context(Context context) {
      // Rejects null right away, so a null context fails here rather than later when LibVLC is
      // first created.
      this.context = Preconditions.checkNotNull(context);
      return this;
    }

    /**
     * The module default is filled in before the context check, so a missing context still throws
     * IllegalStateException with the canonical class name in its message.
     */
    @Override
    public MainComponent build() {
      if (vlcModule == null) {
        this.vlcModule = new VlcModule();
      }
      if (context == null) {
        throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
      }
      return new DaggerMainComponent(this);
    }
  }

  /**
   * The seeded activity is stored only to prove it was set; the subcomponent built from it never
   * reads it.
   */
  private final class MediaPlayerActivitySubcomponentBuilder
      extends ActivityModule_ContributeMediaPlayerActivity.MediaPlayerActivitySubcomponent.Builder {
    private MediaPlayerActivity seedInstance;

    @Override
    public ActivityModule_ContributeMediaPlayerActivity.MediaPlayerActivitySubcomponent build() {
      // Guards against build being called before seedInstance, which would otherwise yield a
      // subcomponent with no target.
      if (seedInstance == null) {
        throw new IllegalStateException(MediaPlayerActivity.class.getCanonicalName() + " must be set");
      }
      return new MediaPlayerActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(MediaPlayerActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * The builder argument is ignored because nothing in this subcomponent depends on the seed; all
   * bindings come from the enclosing graph.
   */
  private final class MediaPlayerActivitySubcomponentImpl
      implements ActivityModule_ContributeMediaPlayerActivity.MediaPlayerActivitySubcomponent {
    private MediaPlayerActivitySubcomponentImpl(MediaPlayerActivitySubcomponentBuilder builder) {

    }

    @Override
    public void inject(MediaPlayerActivity activity) {
      injectMediaPlayerActivity(activity);
    }

    /**
     * The activity receives a support-fragment dispatcher mapping both player fragments, plus a
     * framework-fragment dispatcher whose map is empty.
     */
    private MediaPlayerActivity injectMediaPlayerActivity(MediaPlayerActivity instance) {
      InjectableAppCompatActivity_MembersInjector
          .injectSupportFragmentInjector(instance, getDispatchingAndroidInjectorOfSupportFragment());
      InjectableAppCompatActivity_MembersInjector
          .injectFrameworkFragmentInjector(instance, getDispatchingAndroidInjectorOfFragment());
      return instance;
    }
  }

  /**
   * Same seeding rules as the activity builder: the instance must be non-null and set before
   * build.
   */
  private final class LocalPlayerFragmentSubcomponentBuilder
      extends FragmentModule_ContributeLocalPlayerFragment.LocalPlayerFragmentSubcomponent.Builder {
    private LocalPlayerFragment seedInstance;

    @Override
    public FragmentModule_ContributeLocalPlayerFragment.LocalPlayerFragmentSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(LocalPlayerFragment.class.getCanonicalName() + " must be set");
      }
      return new LocalPlayerFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(LocalPlayerFragment instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  private final class LocalPlayerFragmentSubcomponentImpl
      implements FragmentModule_ContributeLocalPlayerFragment.LocalPlayerFragmentSubcomponent {
    private LocalPlayerFragmentSubcomponentImpl(LocalPlayerFragmentSubcomponentBuilder builder) {

    }

    @Override
    public void inject(LocalPlayerFragment fragment) {
      injectLocalPlayerFragment(fragment);
    }

    /**
     * The child injector is the same support-fragment dispatcher, so a LocalPlayerFragment or
     * RendererPlayerFragment nested inside this fragment can be injected too.
     */
    private LocalPlayerFragment injectLocalPlayerFragment(LocalPlayerFragment instance) {
      InjectableFragment_MembersInjector
          .injectChildFragmentInjector(instance, getDispatchingAndroidInjectorOfSupportFragment());
      return instance;
    }
  }

  /**
   * Mirrors the local player builder; the seed is checked, then dropped by the subcomponent it
   * builds.
   */
  private final class RendererPlayerFragmentSubcomponentBuilder
      extends FragmentModule_ContributeRendererPlayerFragment.RendererPlayerFragmentSubcomponent.Builder {
    private RendererPlayerFragment seedInstance;

    @Override
    public FragmentModule_ContributeRendererPlayerFragment.RendererPlayerFragmentSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(RendererPlayerFragment.class.getCanonicalName() + " must be set");
      }
      return new RendererPlayerFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(RendererPlayerFragment instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  private final class RendererPlayerFragmentSubcomponentImpl
      implements FragmentModule_ContributeRendererPlayerFragment.RendererPlayerFragmentSubcomponent {
    private RendererPlayerFragmentSubcomponentImpl(RendererPlayerFragmentSubcomponentBuilder builder) {

    }

    @Override
    public void inject(RendererPlayerFragment fragment) {
      injectRendererPlayerFragment(fragment);
    }

    /**
     * Receives the identical child injector as the local player fragment, so both fragment types
     * can host either one as a child.
     */
    private RendererPlayerFragment injectRendererPlayerFragment(
        RendererPlayerFragment instance) {
      InjectableFragment_MembersInjector
          .injectChildFragmentInjector(instance, getDispatchingAndroidInjectorOfSupportFragment());
      return instance;
    }
  }

  /**
   * Seeded with the service instance; build throws IllegalStateException with the canonical class
   * name if seedInstance was skipped.
   */
  private final class MediaPlayerServiceSubcomponentBuilder
      extends ServiceModule_ContributeMediaPlayerService.MediaPlayerServiceSubcomponent.Builder {
    private MediaPlayerService seedInstance;

    @Override
    public ServiceModule_ContributeMediaPlayerService.MediaPlayerServiceSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(MediaPlayerService.class.getCanonicalName() + " must be set");
      }
      return new MediaPlayerServiceSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(MediaPlayerService instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  private final class MediaPlayerServiceSubcomponentImpl
      implements ServiceModule_ContributeMediaPlayerService.MediaPlayerServiceSubcomponent {
    private MediaPlayerServiceSubcomponentImpl(MediaPlayerServiceSubcomponentBuilder builder) {

    }

    @Override
    public void inject(MediaPlayerService service) {
      injectMediaPlayerService(service);
    }

    /**
     * Both fields end up on one LibVLC: injectLibVlc gets the DoubleCheck instance, and
     * getVlcMediaPlayer calls get() again on that provider, which returns the same object, while
     * the player itself is newly made for this service.
     */
    private MediaPlayerService injectMediaPlayerService(MediaPlayerService instance) {
      MediaPlayerService_MembersInjector.injectLibVlc(instance, provideLibVlcProvider.get());
      MediaPlayerService_MembersInjector.injectPlayer(instance, getVlcMediaPlayer());
      return instance;
    }
  }
}
