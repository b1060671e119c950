/*
 * Dagger factory that places LocationModeWatcherService into the IStartable multibinding. get()
 * obtains the watcher lazily from the provider and sends it through ServiceModule's pass-through
 * method. A non-null check then rejects a null result, which the module method is not allowed to
 * return.
 */
package se.drarezo.pager.client;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.drarezo.pager.connectivity.LocationModeWatcherService;

public final class ServiceModule_ProvideLocationModeWatcherServiceFactory implements Factory<IStartable> {
  private final Provider<LocationModeWatcherService> locationModeWatcherServiceProvider;

  public ServiceModule_ProvideLocationModeWatcherServiceFactory(
      Provider<LocationModeWatcherService> locationModeWatcherServiceProvider) {
    this.locationModeWatcherServiceProvider = locationModeWatcherServiceProvider;
  }

  @Override
  public IStartable get() {
    // Resolution happens on every call, so the provider's scope decides whether instances are
    // shared.
    return provideLocationModeWatcherService(locationModeWatcherServiceProvider.get());
  }

  public static ServiceModule_ProvideLocationModeWatcherServiceFactory create(
      Provider<LocationModeWatcherService> locationModeWatcherServiceProvider) {
    return new ServiceModule_ProvideLocationModeWatcherServiceFactory(
        locationModeWatcherServiceProvider);
  }

  public static IStartable provideLocationModeWatcherService(LocationModeWatcherService service) {
    // This throws a NullPointerException with the fixed message if the result is null.
    return Preconditions.checkNotNull(
        ServiceModule.provideLocationModeWatcherService(service),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
