/*
 * Adapts the AlarmButtonService binding into an IStartable by routing each resolved service
 * through EmbModule.provideAlarmButtonService. get() resolves the service from its provider on
 * every call. The static helper rejects a null result with a NullPointerException carrying the
 * message below, because the module method is not marked @Nullable.
 */
package se.drarezo.pager.emb;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.drarezo.pager.client.IStartable;

public final class EmbModule_ProvideAlarmButtonServiceFactory implements Factory<IStartable> {
  private final Provider<AlarmButtonService> alarmButtonServiceProvider;

  public EmbModule_ProvideAlarmButtonServiceFactory(
      Provider<AlarmButtonService> alarmButtonServiceProvider) {
    this.alarmButtonServiceProvider = alarmButtonServiceProvider;
  }

  @Override
  public IStartable get() {
    return provideAlarmButtonService(alarmButtonServiceProvider.get());
  }

  public static EmbModule_ProvideAlarmButtonServiceFactory create(
      Provider<AlarmButtonService> alarmButtonServiceProvider) {
    return new EmbModule_ProvideAlarmButtonServiceFactory(alarmButtonServiceProvider);
  }

  public static IStartable provideAlarmButtonService(AlarmButtonService alarmButtonService) {
    return Preconditions.checkNotNull(EmbModule.provideAlarmButtonService(alarmButtonService),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
