/*
 * Fills the injectable fields of an AlarmSendingService that has already been constructed, rather
 * than building one. The four providers are kept from construction. injectMembers() resolves each
 * one and assigns it through a static inject method that writes straight to the field, so those
 * fields must be reachable from this package. The flexClientProvider, bxoLog, beaconMonitor and
 * rpcClient fields of an instance are only set once injectMembers() or the matching static method
 * has run on it.
 */
package se.drarezo.pager.client;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.drarezo.pager.beacons.BeaconMonitor;
import se.drarezo.utils.logging.IBxoLog;

public final class AlarmSendingService_MembersInjector implements MembersInjector<AlarmSendingService> {
  private final Provider<FlexClientProvider> flexClientProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  private final Provider<BeaconMonitor> beaconMonitorProvider;

  private final Provider<RpcClient> rpcClientProvider;

  public AlarmSendingService_MembersInjector(Provider<FlexClientProvider> flexClientProvider,
      Provider<IBxoLog> bxoLogProvider, Provider<BeaconMonitor> beaconMonitorProvider,
      Provider<RpcClient> rpcClientProvider) {
    this.flexClientProvider = flexClientProvider;
    this.bxoLogProvider = bxoLogProvider;
    this.beaconMonitorProvider = beaconMonitorProvider;
    this.rpcClientProvider = rpcClientProvider;
  }

  public static MembersInjector<AlarmSendingService> create(
      Provider<FlexClientProvider> flexClientProvider, Provider<IBxoLog> bxoLogProvider,
      Provider<BeaconMonitor> beaconMonitorProvider, Provider<RpcClient> rpcClientProvider) {
    return new AlarmSendingService_MembersInjector(flexClientProvider, bxoLogProvider, beaconMonitorProvider, rpcClientProvider);
  }

  @Override
  public void injectMembers(AlarmSendingService instance) {
    injectFlexClientProvider(instance, flexClientProvider.get());
    injectBxoLog(instance, bxoLogProvider.get());
    injectBeaconMonitor(instance, beaconMonitorProvider.get());
    injectRpcClient(instance, rpcClientProvider.get());
  }

  /**
   * The static setters let a caller set one field on its own, using a value it already holds.
   */
  public static void injectFlexClientProvider(AlarmSendingService instance,
      FlexClientProvider flexClientProvider) {
    instance.flexClientProvider = flexClientProvider;
  }

  public static void injectBxoLog(AlarmSendingService instance, IBxoLog bxoLog) {
    instance.bxoLog = bxoLog;
  }

  public static void injectBeaconMonitor(AlarmSendingService instance,
      BeaconMonitor beaconMonitor) {
    instance.beaconMonitor = beaconMonitor;
  }

  public static void injectRpcClient(AlarmSendingService instance, RpcClient rpcClient) {
    instance.rpcClient = rpcClient;
  }
}
