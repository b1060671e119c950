/*
 * Builds BluetoothWatcherService instances for Dagger from five providers: a scheduler service,
 * the Application, an IBxoLog, a SettingsMonitor and a BluetoothManager. get() resolves all five
 * on each call and passes them to newInstance in that exact order, which must match the
 * constructor's parameter order. create wraps the providers in a new factory without resolving any
 * of them.
 */
package se.drarezo.pager.connectivity;

import android.app.Application;
import android.bluetooth.BluetoothManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.utils.android.SettingsMonitor;
import se.drarezo.utils.logging.IBxoLog;
import se.drarezo.utils.scheduler.ISchedulerService;

public final class BluetoothWatcherService_Factory implements Factory<BluetoothWatcherService> {
  /**
   * Supplies an ISchedulerService; its value becomes the constructor's first argument.
   */
  private final Provider<ISchedulerService> heartbeatServiceProvider;

  private final Provider<Application> contextProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  private final Provider<SettingsMonitor> settingsMonitorProvider;

  private final Provider<BluetoothManager> bluetoothManagerProvider;

  public BluetoothWatcherService_Factory(
      Provider<ISchedulerService> heartbeatServiceProvider, Provider<Application> contextProvider,
      Provider<IBxoLog> bxoLogProvider, Provider<SettingsMonitor> settingsMonitorProvider,
      Provider<BluetoothManager> bluetoothManagerProvider) {
    this.heartbeatServiceProvider = heartbeatServiceProvider;
    this.contextProvider = contextProvider;
    this.bxoLogProvider = bxoLogProvider;
    this.settingsMonitorProvider = settingsMonitorProvider;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
  }

  @Override
  public BluetoothWatcherService get() {
    // Java evaluates these arguments left to right, so the scheduler service is obtained first and
    // the BluetoothManager last, and any side effects of building one dependency happen before the
    // next.
    return newInstance(heartbeatServiceProvider.get(), contextProvider.get(), bxoLogProvider.get(), settingsMonitorProvider.get(), bluetoothManagerProvider.get());
  }

  public static BluetoothWatcherService_Factory create(
      Provider<ISchedulerService> heartbeatServiceProvider, Provider<Application> contextProvider,
      Provider<IBxoLog> bxoLogProvider, Provider<SettingsMonitor> settingsMonitorProvider,
      Provider<BluetoothManager> bluetoothManagerProvider) {
    return new BluetoothWatcherService_Factory(heartbeatServiceProvider, contextProvider, bxoLogProvider, settingsMonitorProvider, bluetoothManagerProvider);
  }

  /**
   * Lets callers that already hold all five dependencies build the service without going through
   * providers; nothing here checks them for null.
   */
  public static BluetoothWatcherService newInstance(ISchedulerService heartbeatService,
      Application context, IBxoLog bxoLog, SettingsMonitor settingsMonitor,
      BluetoothManager bluetoothManager) {
    return new BluetoothWatcherService(heartbeatService, context, bxoLog, settingsMonitor, bluetoothManager);
  }
}
