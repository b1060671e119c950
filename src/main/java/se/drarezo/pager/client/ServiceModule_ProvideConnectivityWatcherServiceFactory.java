/*
 * Dagger factory that adds ConnectivityWatcherService to the IStartable set. get() defers to the
 * provider for the service, passes it through ServiceModule's identity method, and guards the
 * result with checkNotNull, so a null throws instead of entering the set.
 */
package se.drarezo.pager.client;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.drarezo.pager.connectivity.ConnectivityWatcherService;

public final class ServiceModule_ProvideConnectivityWatcherServiceFactory
    implements Factory<IStartable> {
  private final Provider<ConnectivityWatcherService> connectivityWatcherServiceProvider;

  public ServiceModule_ProvideConnectivityWatcherServiceFactory(
      Provider<ConnectivityWatcherService> connectivityWatcherServiceProvider) {
    this.connectivityWatcherServiceProvider = connectivityWatcherServiceProvider;
  }

  @Override
  public IStartable get() {
    // Resolution is lazy: the connectivity watcher is only built or fetched when this line runs.
    return provideConnectivityWatcherService(connectivityWatcherServiceProvider.get());
  }

  public static ServiceModule_ProvideConnectivityWatcherServiceFactory create(
      Provider<ConnectivityWatcherService> connectivityWatcherServiceProvider) {
    return new ServiceModule_ProvideConnectivityWatcherServiceFactory(
        connectivityWatcherServiceProvider);
  }

  public static IStartable provideConnectivityWatcherService(ConnectivityWatcherService service) {
    // A null return throws a NullPointerException with the fixed message shown.
    return Preconditions.checkNotNull(
        ServiceModule.provideConnectivityWatcherService(service),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
