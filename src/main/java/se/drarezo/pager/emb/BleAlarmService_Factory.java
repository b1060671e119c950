/*
 * Supplies BleAlarmService instances by resolving a BluetoothManager, a logger, the Application
 * and a PanicAlarmSender from their providers and handing them to the service constructor. get()
 * resolves all four and builds a fresh service on each call. create() wraps providers, and
 * newInstance() builds the service from values already resolved.
 */
package se.drarezo.pager.emb;

import android.app.Application;
import android.bluetooth.BluetoothManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.utils.logging.IBxoLog;

public final class BleAlarmService_Factory implements Factory<BleAlarmService> {
  private final Provider<BluetoothManager> bluetoothManagerProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  private final Provider<Application> contextProvider;

  private final Provider<PanicAlarmSender> alarmSenderProvider;

  public BleAlarmService_Factory(Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<IBxoLog> bxoLogProvider, Provider<Application> contextProvider,
      Provider<PanicAlarmSender> alarmSenderProvider) {
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    this.bxoLogProvider = bxoLogProvider;
    this.contextProvider = contextProvider;
    this.alarmSenderProvider = alarmSenderProvider;
  }

  @Override
  public BleAlarmService get() {
    // Every provider is consulted on each call, so whether two services share a dependency depends
    // only on what that provider returns.
    return newInstance(bluetoothManagerProvider.get(), bxoLogProvider.get(), contextProvider.get(), alarmSenderProvider.get());
  }

  public static BleAlarmService_Factory create(
      Provider<BluetoothManager> bluetoothManagerProvider, Provider<IBxoLog> bxoLogProvider,
      Provider<Application> contextProvider, Provider<PanicAlarmSender> alarmSenderProvider) {
    return new BleAlarmService_Factory(bluetoothManagerProvider, bxoLogProvider, contextProvider, alarmSenderProvider);
  }

  public static BleAlarmService newInstance(BluetoothManager bluetoothManager, IBxoLog bxoLog,
      Application context, PanicAlarmSender alarmSender) {
    return new BleAlarmService(bluetoothManager, bxoLog, context, alarmSender);
  }
}
