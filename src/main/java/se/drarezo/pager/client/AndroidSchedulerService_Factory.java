/*
 * Creates AndroidSchedulerService objects for Dagger from providers of the Application,
 * AlarmManager, PowerManager and IBxoLog. Each get() resolves the four providers and calls the
 * service constructor through newInstance(). The factory keeps no instance, so a single shared
 * scheduler depends on how this factory is wrapped. The constructor it calls reads the device
 * brand, and on a match it switches the service to wake-lock scheduling and writes a log entry.
 */
package se.drarezo.pager.client;

import android.app.AlarmManager;
import android.app.Application;
import android.os.PowerManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.utils.logging.IBxoLog;

public final class AndroidSchedulerService_Factory implements Factory<AndroidSchedulerService> {
  private final Provider<Application> mContextProvider;

  private final Provider<AlarmManager> mAlarmManagerProvider;

  private final Provider<PowerManager> powerManagerProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  public AndroidSchedulerService_Factory(Provider<Application> mContextProvider,
      Provider<AlarmManager> mAlarmManagerProvider, Provider<PowerManager> powerManagerProvider,
      Provider<IBxoLog> bxoLogProvider) {
    this.mContextProvider = mContextProvider;
    this.mAlarmManagerProvider = mAlarmManagerProvider;
    this.powerManagerProvider = powerManagerProvider;
    this.bxoLogProvider = bxoLogProvider;
  }

  @Override
  public AndroidSchedulerService get() {
    // The argument order matches the constructor: context, alarm manager, power manager, log. A
    // new scheduler, with its own Handler, is built on every call.
    return newInstance(mContextProvider.get(), mAlarmManagerProvider.get(), powerManagerProvider.get(), bxoLogProvider.get());
  }

  public static AndroidSchedulerService_Factory create(
      Provider<Application> mContextProvider, Provider<AlarmManager> mAlarmManagerProvider,
      Provider<PowerManager> powerManagerProvider, Provider<IBxoLog> bxoLogProvider) {
    return new AndroidSchedulerService_Factory(mContextProvider, mAlarmManagerProvider, powerManagerProvider, bxoLogProvider);
  }

  public static AndroidSchedulerService newInstance(Application context, AlarmManager alarmManager,
      PowerManager powerManager, IBxoLog bxoLog) {
    return new AndroidSchedulerService(context, alarmManager, powerManager, bxoLog);
  }
}
