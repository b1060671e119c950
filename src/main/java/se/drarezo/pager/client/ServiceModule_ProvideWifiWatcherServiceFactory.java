/*
 * Wraps WiFiWatcherService as an IStartable: get() takes a watcher from the stored provider and
 * returns what ServiceModule.provideWifiWatcherService produces, and create() is a static
 * shorthand for the constructor.
 */
package se.drarezo.pager.client;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.drarezo.pager.connectivity.WiFiWatcherService;

public final class ServiceModule_ProvideWifiWatcherServiceFactory implements Factory<IStartable> {
  private final Provider<WiFiWatcherService> wiFiWatcherServiceProvider;

  public ServiceModule_ProvideWifiWatcherServiceFactory(
      Provider<WiFiWatcherService> wiFiWatcherServiceProvider) {
    this.wiFiWatcherServiceProvider = wiFiWatcherServiceProvider;
  }

  @Override
  public IStartable get() {
    return provideWifiWatcherService(wiFiWatcherServiceProvider.get());
  }

  public static ServiceModule_ProvideWifiWatcherServiceFactory create(
      Provider<WiFiWatcherService> wiFiWatcherServiceProvider) {
    return new ServiceModule_ProvideWifiWatcherServiceFactory(wiFiWatcherServiceProvider);
  }

  public static IStartable provideWifiWatcherService(WiFiWatcherService wiFiWatcherService) {
    // This method can also be called directly with a watcher that is already built; checkNotNull
    // turns a null module result into a NullPointerException with the message shown.
    return Preconditions.checkNotNull(ServiceModule.provideWifiWatcherService(wiFiWatcherService), "Cannot return null from a non-@Nullable @Provides method");
  }
}
