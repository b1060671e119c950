/*
 * Hands out the WiFiFallbackService as an IStartable. The stored provider is consulted only inside
 * get(), and its result passes through ServiceModule.provideWifiFallbackService before being
 * returned.
 */
package se.drarezo.pager.client;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.drarezo.pager.connectivity.WiFiFallbackService;

public final class ServiceModule_ProvideWifiFallbackServiceFactory implements Factory<IStartable> {
  private final Provider<WiFiFallbackService> wiFiFallbackServiceProvider;

  public ServiceModule_ProvideWifiFallbackServiceFactory(
      Provider<WiFiFallbackService> wiFiFallbackServiceProvider) {
    this.wiFiFallbackServiceProvider = wiFiFallbackServiceProvider;
  }

  @Override
  public IStartable get() {
    return provideWifiFallbackService(wiFiFallbackServiceProvider.get());
  }

  public static ServiceModule_ProvideWifiFallbackServiceFactory create(
      Provider<WiFiFallbackService> wiFiFallbackServiceProvider) {
    return new ServiceModule_ProvideWifiFallbackServiceFactory(wiFiFallbackServiceProvider);
  }

  public static IStartable provideWifiFallbackService(
      WiFiFallbackService wiFiFallbackService) {
    // If the module method returns null, checkNotNull throws a NullPointerException with the
    // message below instead of passing null on.
    return Preconditions.checkNotNull(ServiceModule.provideWifiFallbackService(wiFiFallbackService), "Cannot return null from a non-@Nullable @Provides method");
  }
}
