/*
 * Supplies EventNotifier instances from nine providers, one for each constructor argument:
 * preferences, vibrator, scheduler, power manager, application, screen receiver, caching file
 * provider, log and activity context. get resolves every provider afresh and delegates to
 * newInstance, so the construction call lives in one place. create only wraps the providers into a
 * factory and resolves none of them.
 */
package se.drarezo.pager.notifier;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.os.Vibrator;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.pager.client.ApplicationActivityContext;
import se.drarezo.pager.client.ScreenBroadcastReceiver;
import se.drarezo.utils.logging.IBxoLog;
import se.drarezo.utils.scheduler.ISchedulerService;

public final class EventNotifier_Factory implements Factory<EventNotifier> {
  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<Vibrator> vibratorProvider;

  /**
   * Named for a heartbeat but typed as the general scheduler interface; whatever it supplies
   * becomes the heartbeatService argument of the EventNotifier.
   */
  private final Provider<ISchedulerService> heartbeatServiceProvider;

  private final Provider<PowerManager> powerManagerProvider;

  private final Provider<Application> contextProvider;

  private final Provider<ScreenBroadcastReceiver> screenBroadcastReceiverProvider;

  /**
   * Supplies the CachingFileProvider, which its own factory builds from a RemoteFileProvider, so
   * asking for an EventNotifier can pull in that whole chain.
   */
  private final Provider<CachingFileProvider> fileProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  private final Provider<ApplicationActivityContext> activityContextProvider;

  /**
   * Only stores the providers; nothing is resolved until get, so building the factory creates none
   * of the dependencies.
   */
  public EventNotifier_Factory(
      Provider<SharedPreferences> prefsProvider,
      Provider<Vibrator> vibratorProvider,
      Provider<ISchedulerService> heartbeatServiceProvider,
      Provider<PowerManager> powerManagerProvider,
      Provider<Application> contextProvider,
      Provider<ScreenBroadcastReceiver> screenBroadcastReceiverProvider,
      Provider<CachingFileProvider> fileProvider,
      Provider<IBxoLog> bxoLogProvider,
      Provider<ApplicationActivityContext> activityContextProvider) {
    this.prefsProvider = prefsProvider;
    this.vibratorProvider = vibratorProvider;
    this.heartbeatServiceProvider = heartbeatServiceProvider;
    this.powerManagerProvider = powerManagerProvider;
    this.contextProvider = contextProvider;
    this.screenBroadcastReceiverProvider = screenBroadcastReceiverProvider;
    this.fileProvider = fileProvider;
    this.bxoLogProvider = bxoLogProvider;
    this.activityContextProvider = activityContextProvider;
  }

  @Override
  public EventNotifier get() {
    // Calls all nine providers on each call, in the order the EventNotifier constructor expects;
    // reordering these arguments means matching the constructor signature.
    return newInstance(
        prefsProvider.get(),
        vibratorProvider.get(),
        heartbeatServiceProvider.get(),
        powerManagerProvider.get(),
        contextProvider.get(),
        screenBroadcastReceiverProvider.get(),
        fileProvider.get(),
        bxoLogProvider.get(),
        activityContextProvider.get());
  }

  /**
   * Static equivalent of the constructor, so callers can build the factory without naming the
   * constructor.
   */
  public static EventNotifier_Factory create(
      Provider<SharedPreferences> prefsProvider,
      Provider<Vibrator> vibratorProvider,
      Provider<ISchedulerService> heartbeatServiceProvider,
      Provider<PowerManager> powerManagerProvider,
      Provider<Application> contextProvider,
      Provider<ScreenBroadcastReceiver> screenBroadcastReceiverProvider,
      Provider<CachingFileProvider> fileProvider,
      Provider<IBxoLog> bxoLogProvider,
      Provider<ApplicationActivityContext> activityContextProvider) {
    return new EventNotifier_Factory(
        prefsProvider,
        vibratorProvider,
        heartbeatServiceProvider,
        powerManagerProvider,
        contextProvider,
        screenBroadcastReceiverProvider,
        fileProvider,
        bxoLogProvider,
        activityContextProvider);
  }

  /**
   * Builds an EventNotifier from already resolved objects, bypassing the providers; get delegates
   * here.
   */
  public static EventNotifier newInstance(
      SharedPreferences prefs,
      Vibrator vibrator,
      ISchedulerService heartbeatService,
      PowerManager powerManager,
      Application context,
      ScreenBroadcastReceiver screenBroadcastReceiver,
      CachingFileProvider fileProvider,
      IBxoLog bxoLog,
      ApplicationActivityContext activityContext) {
    return new EventNotifier(
        prefs,
        vibrator,
        heartbeatService,
        powerManager,
        context,
        screenBroadcastReceiver,
        fileProvider,
        bxoLog,
        activityContext);
  }
}
