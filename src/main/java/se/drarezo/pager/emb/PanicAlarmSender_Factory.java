/*
 * Assembles a PanicAlarmSender from EmbState, a logger, an RpcClient and a BeaconMonitor, each
 * obtained from its own provider. get() resolves all four and constructs a new sender on each
 * call. create() and newInstance() are the static entry points for wrapping providers or building
 * from values already resolved.
 */
package se.drarezo.pager.emb;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.pager.beacons.BeaconMonitor;
import se.drarezo.pager.client.RpcClient;
import se.drarezo.utils.logging.IBxoLog;

public final class PanicAlarmSender_Factory implements Factory<PanicAlarmSender> {
  /**
   * EmbState is also injected into AlarmButtonService, so the sender and the button service see
   * the same state only when this provider and that one return the same object.
   */
  private final Provider<EmbState> stateProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  private final Provider<RpcClient> rpcClientProvider;

  private final Provider<BeaconMonitor> beaconMonitorProvider;

  public PanicAlarmSender_Factory(Provider<EmbState> stateProvider,
      Provider<IBxoLog> bxoLogProvider, Provider<RpcClient> rpcClientProvider,
      Provider<BeaconMonitor> beaconMonitorProvider) {
    this.stateProvider = stateProvider;
    this.bxoLogProvider = bxoLogProvider;
    this.rpcClientProvider = rpcClientProvider;
    this.beaconMonitorProvider = beaconMonitorProvider;
  }

  @Override
  public PanicAlarmSender get() {
    return newInstance(stateProvider.get(), bxoLogProvider.get(), rpcClientProvider.get(), beaconMonitorProvider.get());
  }

  public static PanicAlarmSender_Factory create(Provider<EmbState> stateProvider,
      Provider<IBxoLog> bxoLogProvider, Provider<RpcClient> rpcClientProvider,
      Provider<BeaconMonitor> beaconMonitorProvider) {
    return new PanicAlarmSender_Factory(stateProvider, bxoLogProvider, rpcClientProvider, beaconMonitorProvider);
  }

  public static PanicAlarmSender newInstance(EmbState state, IBxoLog bxoLog, RpcClient rpcClient,
      BeaconMonitor beaconMonitor) {
    return new PanicAlarmSender(state, bxoLog, rpcClient, beaconMonitor);
  }
}
