/*
 * Provides WiFiLockService under the IStartable type: get() asks the provider for a service and
 * returns ServiceModule.provideWifiLockService applied to it.
 */
package se.drarezo.pager.client;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.drarezo.pager.connectivity.WiFiLockService;

public final class ServiceModule_ProvideWifiLockServiceFactory implements Factory<IStartable> {
  private final Provider<WiFiLockService> wiFiLockServiceProvider;

  public ServiceModule_ProvideWifiLockServiceFactory(
      Provider<WiFiLockService> wiFiLockServiceProvider) {
    this.wiFiLockServiceProvider = wiFiLockServiceProvider;
  }

  @Override
  public IStartable get() {
    // The provider is called on every get(); this factory holds no instance of its own.
    return provideWifiLockService(wiFiLockServiceProvider.get());
  }

  public static ServiceModule_ProvideWifiLockServiceFactory create(
      Provider<WiFiLockService> wiFiLockServiceProvider) {
    return new ServiceModule_ProvideWifiLockServiceFactory(wiFiLockServiceProvider);
  }

  public static IStartable provideWifiLockService(WiFiLockService wiFiLockService) {
    // A null module result fails with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(ServiceModule.provideWifiLockService(wiFiLockService), "Cannot return null from a non-@Nullable @Provides method");
  }
}
