/*
 * Constructs PowerKeyAlarm from a Vibrator, a logger, a PanicAlarmSender and the Application,
 * resolving each from its provider on every get() call. EmbModule contributes no IStartable entry
 * for PowerKeyAlarm, unlike the other alarm services here.
 */
package se.drarezo.pager.emb;

import android.app.Application;
import android.os.Vibrator;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.utils.logging.IBxoLog;

public final class PowerKeyAlarm_Factory implements Factory<PowerKeyAlarm> {
  private final Provider<Vibrator> vibratorProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  private final Provider<PanicAlarmSender> alarmSenderProvider;

  private final Provider<Application> contextProvider;

  public PowerKeyAlarm_Factory(Provider<Vibrator> vibratorProvider,
      Provider<IBxoLog> bxoLogProvider, Provider<PanicAlarmSender> alarmSenderProvider,
      Provider<Application> contextProvider) {
    this.vibratorProvider = vibratorProvider;
    this.bxoLogProvider = bxoLogProvider;
    this.alarmSenderProvider = alarmSenderProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public PowerKeyAlarm get() {
    // The Application is the last argument here, whereas AlarmButtonService takes it third, so the
    // argument lists of the two constructors are not interchangeable.
    return newInstance(vibratorProvider.get(), bxoLogProvider.get(), alarmSenderProvider.get(), contextProvider.get());
  }

  public static PowerKeyAlarm_Factory create(Provider<Vibrator> vibratorProvider,
      Provider<IBxoLog> bxoLogProvider, Provider<PanicAlarmSender> alarmSenderProvider,
      Provider<Application> contextProvider) {
    return new PowerKeyAlarm_Factory(vibratorProvider, bxoLogProvider, alarmSenderProvider, contextProvider);
  }

  public static PowerKeyAlarm newInstance(Vibrator vibrator, IBxoLog bxoLog,
      PanicAlarmSender alarmSender, Application context) {
    return new PowerKeyAlarm(vibrator, bxoLog, alarmSender, context);
  }
}
