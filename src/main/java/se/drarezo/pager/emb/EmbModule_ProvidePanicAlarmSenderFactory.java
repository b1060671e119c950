/*
 * Contributes the PanicAlarmSender to EmbModule's IStartable set. get() pulls a sender from its
 * provider, hands it to EmbModule.providePanicAlarmSender and null-checks the return.
 */
package se.drarezo.pager.emb;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.drarezo.pager.client.IStartable;

public final class EmbModule_ProvidePanicAlarmSenderFactory implements Factory<IStartable> {
  private final Provider<PanicAlarmSender> panicAlarmSenderProvider;

  public EmbModule_ProvidePanicAlarmSenderFactory(
      Provider<PanicAlarmSender> panicAlarmSenderProvider) {
    this.panicAlarmSenderProvider = panicAlarmSenderProvider;
  }

  @Override
  public IStartable get() {
    // PanicAlarmSender is also a constructor dependency of AlarmButtonService, BleAlarmService and
    // PowerKeyAlarm, so whether they share this instance depends on the provider passed in.
    return providePanicAlarmSender(panicAlarmSenderProvider.get());
  }

  public static EmbModule_ProvidePanicAlarmSenderFactory create(
      Provider<PanicAlarmSender> panicAlarmSenderProvider) {
    return new EmbModule_ProvidePanicAlarmSenderFactory(panicAlarmSenderProvider);
  }

  public static IStartable providePanicAlarmSender(PanicAlarmSender panicAlarmSender) {
    return Preconditions.checkNotNull(EmbModule.providePanicAlarmSender(panicAlarmSender),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
