/*
 * Builds BeaconMonitor objects for Dagger from five providers: log, Application,
 * BeaconStatusReporter, NotificationBarHandler and SettingsMonitor. get asks each provider once
 * per call and hands the results to newInstance, which passes them to the BeaconMonitor
 * constructor in the same order. The factory holds only the providers, so it keeps no
 * BeaconMonitor between calls.
 */
package se.drarezo.pager.beacons;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.pager.client.NotificationBarHandler;
import se.drarezo.utils.android.SettingsMonitor;
import se.drarezo.utils.logging.IBxoLog;

public final class BeaconMonitor_Factory implements Factory<BeaconMonitor> {
  private final Provider<IBxoLog> logProvider;

  /**
   * The Application is passed as the monitor's context argument.
   */
  private final Provider<Application> contextProvider;

  private final Provider<BeaconStatusReporter> statusReporterProvider;

  private final Provider<NotificationBarHandler> notificationBarHandlerProvider;

  private final Provider<SettingsMonitor> settingsMonitorProvider;

  public BeaconMonitor_Factory(Provider<IBxoLog> logProvider,
      Provider<Application> contextProvider,
      Provider<BeaconStatusReporter> statusReporterProvider,
      Provider<NotificationBarHandler> notificationBarHandlerProvider,
      Provider<SettingsMonitor> settingsMonitorProvider) {
    this.logProvider = logProvider;
    this.contextProvider = contextProvider;
    this.statusReporterProvider = statusReporterProvider;
    this.notificationBarHandlerProvider = notificationBarHandlerProvider;
    this.settingsMonitorProvider = settingsMonitorProvider;
  }

  @Override
  public BeaconMonitor get() {
    // Java evaluates the arguments left to right, so the log provider is asked first and the
    // settings monitor provider last; the order must match the parameter order of newInstance.
    return newInstance(logProvider.get(), contextProvider.get(), statusReporterProvider.get(), notificationBarHandlerProvider.get(), settingsMonitorProvider.get());
  }

  public static BeaconMonitor_Factory create(Provider<IBxoLog> logProvider,
      Provider<Application> contextProvider,
      Provider<BeaconStatusReporter> statusReporterProvider,
      Provider<NotificationBarHandler> notificationBarHandlerProvider,
      Provider<SettingsMonitor> settingsMonitorProvider) {
    return new BeaconMonitor_Factory(logProvider, contextProvider, statusReporterProvider, notificationBarHandlerProvider, settingsMonitorProvider);
  }

  /**
   * Takes ready-made dependencies, letting a caller build a BeaconMonitor without going through
   * providers.
   */
  public static BeaconMonitor newInstance(IBxoLog log, Application context,
      BeaconStatusReporter statusReporter, NotificationBarHandler notificationBarHandler,
      SettingsMonitor settingsMonitor) {
    return new BeaconMonitor(log, context, statusReporter, notificationBarHandler, settingsMonitor);
  }
}
