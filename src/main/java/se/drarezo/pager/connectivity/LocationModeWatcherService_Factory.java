/*
 * Builds LocationModeWatcherService instances for Dagger's Factory interface. The public
 * constructor or the static create stores five providers and calls none of them. Each get then
 * pulls one value from every provider and passes them to newInstance, which calls the service
 * constructor. The argument order in get, create and newInstance follows the service constructor's
 * parameter order.
 */
package se.drarezo.pager.connectivity;

import android.app.Application;
import android.location.LocationManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.utils.android.SettingsMonitor;
import se.drarezo.utils.logging.IBxoLog;
import se.drarezo.utils.scheduler.ISchedulerService;

public final class LocationModeWatcherService_Factory implements Factory<LocationModeWatcherService> {
  /**
   * Supplies the ISchedulerService that the service constructor takes first, under the parameter
   * name heartbeatService.
   */
  private final Provider<ISchedulerService> heartbeatServiceProvider;

  private final Provider<Application> contextProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  private final Provider<SettingsMonitor> settingsMonitorProvider;

  private final Provider<LocationManager> locationManagerProvider;

  public LocationModeWatcherService_Factory(Provider<ISchedulerService> heartbeatServiceProvider,
      Provider<Application> contextProvider, Provider<IBxoLog> bxoLogProvider,
      Provider<SettingsMonitor> settingsMonitorProvider,
      Provider<LocationManager> locationManagerProvider) {
    this.heartbeatServiceProvider = heartbeatServiceProvider;
    this.contextProvider = contextProvider;
    this.bxoLogProvider = bxoLogProvider;
    this.settingsMonitorProvider = settingsMonitorProvider;
    this.locationManagerProvider = locationManagerProvider;
  }

  @Override
  public LocationModeWatcherService get() {
    // Calls get on each provider once per invocation, in constructor order. Whether those values
    // are new or shared depends on how each provider is bound, not on this factory.
    return newInstance(heartbeatServiceProvider.get(), contextProvider.get(), bxoLogProvider.get(), settingsMonitorProvider.get(), locationManagerProvider.get());
  }

  public static LocationModeWatcherService_Factory create(
      Provider<ISchedulerService> heartbeatServiceProvider, Provider<Application> contextProvider,
      Provider<IBxoLog> bxoLogProvider, Provider<SettingsMonitor> settingsMonitorProvider,
      Provider<LocationManager> locationManagerProvider) {
    // Static counterpart of the public constructor; it only stores the providers, and nothing is
    // resolved until get.
    return new LocationModeWatcherService_Factory(heartbeatServiceProvider, contextProvider, bxoLogProvider, settingsMonitorProvider, locationManagerProvider);
  }

  public static LocationModeWatcherService newInstance(ISchedulerService heartbeatService,
      Application context, IBxoLog bxoLog, SettingsMonitor settingsMonitor,
      LocationManager locationManager) {
    // Lets callers that already hold the five dependencies build the service without going through
    // providers.
    return new LocationModeWatcherService(heartbeatService, context, bxoLog, settingsMonitor, locationManager);
  }
}
