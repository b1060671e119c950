/*
 * Dagger factory that contributes AlarmListPopupHandler to the IStartable set. get() obtains the
 * handler from the provider and routes it through ServiceModule. Preconditions.checkNotNull turns
 * a null result into a NullPointerException instead of letting it reach the set.
 */
package se.drarezo.pager.client;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ServiceModule_ProvideAlarmListPopupHandlerFactory
    implements Factory<IStartable> {
  private final Provider<AlarmListPopupHandler> alarmListPopupHandlerProvider;

  public ServiceModule_ProvideAlarmListPopupHandlerFactory(
      Provider<AlarmListPopupHandler> alarmListPopupHandlerProvider) {
    this.alarmListPopupHandlerProvider = alarmListPopupHandlerProvider;
  }

  @Override
  public IStartable get() {
    // A new provider lookup happens on each get(); any reuse depends on how the handler is scoped.
    return provideAlarmListPopupHandler(alarmListPopupHandlerProvider.get());
  }

  public static ServiceModule_ProvideAlarmListPopupHandlerFactory create(
      Provider<AlarmListPopupHandler> alarmListPopupHandlerProvider) {
    return new ServiceModule_ProvideAlarmListPopupHandlerFactory(alarmListPopupHandlerProvider);
  }

  public static IStartable provideAlarmListPopupHandler(AlarmListPopupHandler service) {
    return Preconditions.checkNotNull(
        ServiceModule.provideAlarmListPopupHandler(service),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
