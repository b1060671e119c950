/*
 * Turns a PermissionRequestingService into an IStartable: get() asks the stored provider for the
 * service and hands it to ServiceModule.providePermissionRequestingService, whose result it
 * returns.
 */
package se.drarezo.pager.client;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ServiceModule_ProvidePermissionRequestingServiceFactory implements Factory<IStartable> {
  private final Provider<PermissionRequestingService> permissionRequestingServiceProvider;

  public ServiceModule_ProvidePermissionRequestingServiceFactory(
      Provider<PermissionRequestingService> permissionRequestingServiceProvider) {
    this.permissionRequestingServiceProvider = permissionRequestingServiceProvider;
  }

  @Override
  public IStartable get() {
    // The provider is asked again on every get(), so the provider's scoping decides whether the
    // same service comes back each time.
    return providePermissionRequestingService(permissionRequestingServiceProvider.get());
  }

  public static ServiceModule_ProvidePermissionRequestingServiceFactory create(
      Provider<PermissionRequestingService> permissionRequestingServiceProvider) {
    return new ServiceModule_ProvidePermissionRequestingServiceFactory(permissionRequestingServiceProvider);
  }

  public static IStartable providePermissionRequestingService(
      PermissionRequestingService permissionRequestingService) {
    // Dagger's checkNotNull throws a NullPointerException with this message if the module method
    // returns null, so get() never yields null.
    return Preconditions.checkNotNull(ServiceModule.providePermissionRequestingService(permissionRequestingService), "Cannot return null from a non-@Nullable @Provides method");
  }
}
