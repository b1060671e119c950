/*
 * Builds NfcWatcherService instances for Dagger's Factory interface. The constructor or create
 * stores four providers. Each get resolves all four and hands them to newInstance, which calls the
 * service constructor with the arguments in the same order.
 */
package se.drarezo.pager.connectivity;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.utils.android.SettingsMonitor;
import se.drarezo.utils.logging.IBxoLog;
import se.drarezo.utils.scheduler.ISchedulerService;

public final class NfcWatcherService_Factory implements Factory<NfcWatcherService> {
  /**
   * Supplies the ISchedulerService passed to the service as heartbeatService.
   */
  private final Provider<ISchedulerService> heartbeatServiceProvider;

  private final Provider<Application> contextProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  private final Provider<SettingsMonitor> settingsMonitorProvider;

  public NfcWatcherService_Factory(Provider<ISchedulerService> heartbeatServiceProvider,
      Provider<Application> contextProvider, Provider<IBxoLog> bxoLogProvider,
      Provider<SettingsMonitor> settingsMonitorProvider) {
    this.heartbeatServiceProvider = heartbeatServiceProvider;
    this.contextProvider = contextProvider;
    this.bxoLogProvider = bxoLogProvider;
    this.settingsMonitorProvider = settingsMonitorProvider;
  }

  @Override
  public NfcWatcherService get() {
    // Resolves every provider on each call, so each get returns a separate NfcWatcherService.
    // Whether its dependencies are shared depends on their bindings.
    return newInstance(heartbeatServiceProvider.get(), contextProvider.get(), bxoLogProvider.get(), settingsMonitorProvider.get());
  }

  public static NfcWatcherService_Factory create(
      Provider<ISchedulerService> heartbeatServiceProvider, Provider<Application> contextProvider,
      Provider<IBxoLog> bxoLogProvider, Provider<SettingsMonitor> settingsMonitorProvider) {
    // Stores the providers only; no provider is called here.
    return new NfcWatcherService_Factory(heartbeatServiceProvider, contextProvider, bxoLogProvider, settingsMonitorProvider);
  }

  public static NfcWatcherService newInstance(ISchedulerService heartbeatService,
      Application context, IBxoLog bxoLog, SettingsMonitor settingsMonitor) {
    // Direct construction path for callers holding the dependencies themselves.
    return new NfcWatcherService(heartbeatService, context, bxoLog, settingsMonitor);
  }
}
