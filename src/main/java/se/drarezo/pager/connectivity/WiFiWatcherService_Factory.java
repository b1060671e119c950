/*
 * Builds WiFiWatcherService objects for Dagger from six providers, one for each constructor
 * argument. create() wraps the providers in a factory. Each get() call asks every provider for a
 * value and passes the values, in constructor order, to newInstance(), which calls the constructor
 * directly.
 */
package se.drarezo.pager.connectivity;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.utils.logging.IBxoLog;
import se.drarezo.utils.scheduler.ISchedulerService;

public final class WiFiWatcherService_Factory implements Factory<WiFiWatcherService> {
  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<ISchedulerService> heartbeatServiceProvider;

  private final Provider<WifiManager> wifiManagerProvider;

  private final Provider<Application> contextProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  private final Provider<WiFiInfoLogger> wiFiInfoLoggerProvider;

  /**
   * The providers are only stored here. None is asked for a value until get() runs.
   */
  public WiFiWatcherService_Factory(
      Provider<SharedPreferences> prefsProvider,
      Provider<ISchedulerService> heartbeatServiceProvider,
      Provider<WifiManager> wifiManagerProvider,
      Provider<Application> contextProvider,
      Provider<IBxoLog> bxoLogProvider,
      Provider<WiFiInfoLogger> wiFiInfoLoggerProvider) {
    this.prefsProvider = prefsProvider;
    this.heartbeatServiceProvider = heartbeatServiceProvider;
    this.wifiManagerProvider = wifiManagerProvider;
    this.contextProvider = contextProvider;
    this.bxoLogProvider = bxoLogProvider;
    this.wiFiInfoLoggerProvider = wiFiInfoLoggerProvider;
  }

  @Override
  public WiFiWatcherService get() {
    // The factory keeps no instance, so each call builds a new service from freshly provided
    // values.
    return newInstance(
        prefsProvider.get(),
        heartbeatServiceProvider.get(),
        wifiManagerProvider.get(),
        contextProvider.get(),
        bxoLogProvider.get(),
        wiFiInfoLoggerProvider.get());
  }

  /**
   * Static entry point that only wraps the given providers. It has the same effect as calling the
   * constructor.
   */
  public static WiFiWatcherService_Factory create(
      Provider<SharedPreferences> prefsProvider,
      Provider<ISchedulerService> heartbeatServiceProvider,
      Provider<WifiManager> wifiManagerProvider,
      Provider<Application> contextProvider,
      Provider<IBxoLog> bxoLogProvider,
      Provider<WiFiInfoLogger> wiFiInfoLoggerProvider) {
    return new WiFiWatcherService_Factory(
        prefsProvider, heartbeatServiceProvider, wifiManagerProvider, contextProvider, bxoLogProvider, wiFiInfoLoggerProvider);
  }

  /**
   * Skips the providers entirely, for callers that already hold the six dependencies.
   */
  public static WiFiWatcherService newInstance(
      SharedPreferences prefs,
      ISchedulerService heartbeatService,
      WifiManager wifiManager,
      Application context,
      IBxoLog bxoLog,
      WiFiInfoLogger wiFiInfoLogger) {
    return new WiFiWatcherService(
        prefs, heartbeatService, wifiManager, context, bxoLog, wiFiInfoLogger);
  }
}
