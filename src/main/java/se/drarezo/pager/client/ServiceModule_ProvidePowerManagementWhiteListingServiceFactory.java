/*
 * Exposes PowerManagementWhiteListingService through the IStartable type. Both create() and the
 * constructor only store the provider, and nothing is fetched until get() is called.
 */
package se.drarezo.pager.client;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ServiceModule_ProvidePowerManagementWhiteListingServiceFactory implements Factory<IStartable> {
  private final Provider<PowerManagementWhiteListingService> powerManagementWhiteListingServiceProvider;

  public ServiceModule_ProvidePowerManagementWhiteListingServiceFactory(
      Provider<PowerManagementWhiteListingService> powerManagementWhiteListingServiceProvider) {
    this.powerManagementWhiteListingServiceProvider = powerManagementWhiteListingServiceProvider;
  }

  @Override
  public IStartable get() {
    // Each call fetches the service from the provider and passes it through
    // ServiceModule.providePowerManagementWhiteListingService; the provider's scope decides
    // whether that is a fresh object.
    return providePowerManagementWhiteListingService(powerManagementWhiteListingServiceProvider.get());
  }

  public static ServiceModule_ProvidePowerManagementWhiteListingServiceFactory create(
      Provider<PowerManagementWhiteListingService> powerManagementWhiteListingServiceProvider) {
    return new ServiceModule_ProvidePowerManagementWhiteListingServiceFactory(powerManagementWhiteListingServiceProvider);
  }

  public static IStartable providePowerManagementWhiteListingService(
      PowerManagementWhiteListingService powerManagementWhiteListingService) {
    // A null from the module method stops here with a NullPointerException carrying the message
    // below.
    return Preconditions.checkNotNull(ServiceModule.providePowerManagementWhiteListingService(powerManagementWhiteListingService), "Cannot return null from a non-@Nullable @Provides method");
  }
}
