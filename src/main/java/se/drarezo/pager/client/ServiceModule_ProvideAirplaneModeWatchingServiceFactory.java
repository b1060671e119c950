/*
 * Dagger factory that adds AirplaneModeWatchingService to the IStartable set. get() resolves the
 * service from its provider and passes it through the module method, which returns it unchanged.
 * The static wrapper rejects a null result with a NullPointerException carrying a fixed message,
 * because the module method is not marked @Nullable.
 */
package se.drarezo.pager.client;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.drarezo.pager.connectivity.AirplaneModeWatchingService;

public final class ServiceModule_ProvideAirplaneModeWatchingServiceFactory
    implements Factory<IStartable> {
  private final Provider<AirplaneModeWatchingService> airplaneModeWatchingServiceProvider;

  public ServiceModule_ProvideAirplaneModeWatchingServiceFactory(
      Provider<AirplaneModeWatchingService> airplaneModeWatchingServiceProvider) {
    this.airplaneModeWatchingServiceProvider = airplaneModeWatchingServiceProvider;
  }

  @Override
  public IStartable get() {
    return provideAirplaneModeWatchingService(airplaneModeWatchingServiceProvider.get());
  }

  public static ServiceModule_ProvideAirplaneModeWatchingServiceFactory create(
      Provider<AirplaneModeWatchingService> airplaneModeWatchingServiceProvider) {
    return new ServiceModule_ProvideAirplaneModeWatchingServiceFactory(
        airplaneModeWatchingServiceProvider);
  }

  public static IStartable provideAirplaneModeWatchingService(
      AirplaneModeWatchingService airplaneModeWatchingService) {
    // The null check runs on every call, so a null can never enter the set.
    return Preconditions.checkNotNull(
        ServiceModule.provideAirplaneModeWatchingService(airplaneModeWatchingService),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
