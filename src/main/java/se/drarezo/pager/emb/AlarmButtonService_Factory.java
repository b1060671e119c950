/*
 * Builds AlarmButtonService instances by pulling one value from each of six providers and passing
 * them, in a fixed order, to the service constructor. The instance get() method resolves every
 * dependency at call time. The static create() wraps a set of providers in a factory. The static
 * newInstance() constructs the service straight from values that are already resolved. Nothing is
 * cached here, so each get() call constructs a new AlarmButtonService.
 */
package se.drarezo.pager.emb;

import android.app.Application;
import android.os.PowerManager;
import android.os.Vibrator;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.utils.logging.IBxoLog;

public final class AlarmButtonService_Factory implements Factory<AlarmButtonService> {
  private final Provider<IBxoLog> bxoLogProvider;

  private final Provider<Vibrator> vibratorProvider;

  private final Provider<Application> contextProvider;

  private final Provider<PowerManager> powerManagerProvider;

  private final Provider<EmbState> stateProvider;

  private final Provider<PanicAlarmSender> alarmSenderProvider;

  public AlarmButtonService_Factory(Provider<IBxoLog> bxoLogProvider,
      Provider<Vibrator> vibratorProvider, Provider<Application> contextProvider,
      Provider<PowerManager> powerManagerProvider, Provider<EmbState> stateProvider,
      Provider<PanicAlarmSender> alarmSenderProvider) {
    this.bxoLogProvider = bxoLogProvider;
    this.vibratorProvider = vibratorProvider;
    this.contextProvider = contextProvider;
    this.powerManagerProvider = powerManagerProvider;
    this.stateProvider = stateProvider;
    this.alarmSenderProvider = alarmSenderProvider;
  }

  @Override
  public AlarmButtonService get() {
    // Providers are queried left to right in argument order, so a provider that throws stops
    // construction before any later dependency is resolved.
    return newInstance(bxoLogProvider.get(), vibratorProvider.get(), contextProvider.get(), powerManagerProvider.get(), stateProvider.get(), alarmSenderProvider.get());
  }

  public static AlarmButtonService_Factory create(Provider<IBxoLog> bxoLogProvider,
      Provider<Vibrator> vibratorProvider, Provider<Application> contextProvider,
      Provider<PowerManager> powerManagerProvider, Provider<EmbState> stateProvider,
      Provider<PanicAlarmSender> alarmSenderProvider) {
    return new AlarmButtonService_Factory(bxoLogProvider, vibratorProvider, contextProvider, powerManagerProvider, stateProvider, alarmSenderProvider);
  }

  public static AlarmButtonService newInstance(IBxoLog bxoLog, Vibrator vibrator, Application context, PowerManager powerManager, EmbState state, PanicAlarmSender alarmSender) {
    return new AlarmButtonService(bxoLog, vibrator, context, powerManager, state, alarmSender);
  }
}
