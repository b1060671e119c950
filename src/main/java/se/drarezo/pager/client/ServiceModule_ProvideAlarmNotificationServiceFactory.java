/*
 * Dagger factory that feeds AlarmNotificationService into the IStartable multibinding. get()
 * resolves the service lazily, passes it through ServiceModule's identity method, and checks that
 * the result is not null before returning it.
 */
package se.drarezo.pager.client;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ServiceModule_ProvideAlarmNotificationServiceFactory
    implements Factory<IStartable> {
  private final Provider<AlarmNotificationService> serviceProvider;

  public ServiceModule_ProvideAlarmNotificationServiceFactory(
      Provider<AlarmNotificationService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public IStartable get() {
    return provideAlarmNotificationService(serviceProvider.get());
  }

  public static ServiceModule_ProvideAlarmNotificationServiceFactory create(
      Provider<AlarmNotificationService> serviceProvider) {
    return new ServiceModule_ProvideAlarmNotificationServiceFactory(serviceProvider);
  }

  public static IStartable provideAlarmNotificationService(AlarmNotificationService service) {
    // A null result throws here with the fixed message rather than producing a null element in the
    // set.
    return Preconditions.checkNotNull(
        ServiceModule.provideAlarmNotificationService(service),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
