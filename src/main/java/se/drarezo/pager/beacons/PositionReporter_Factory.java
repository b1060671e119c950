/*
 * Builds PositionReporter objects for Dagger from six providers: BeaconDatabase, BeaconMonitor,
 * RpcClient, ISchedulerService, PrefsMonitor and IBxoLog. get asks every provider once per call
 * and forwards the six values through newInstance to the constructor in that order. The factory
 * keeps only the providers, so it holds no PositionReporter between calls.
 */
package se.drarezo.pager.beacons;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.pager.client.RpcClient;
import se.drarezo.utils.android.PrefsMonitor;
import se.drarezo.utils.logging.IBxoLog;
import se.drarezo.utils.scheduler.ISchedulerService;

public final class PositionReporter_Factory implements Factory<PositionReporter> {
  private final Provider<BeaconDatabase> beaconDatabaseProvider;

  /**
   * When this provider is backed by BeaconMonitor_Factory, each get here also asks that factory's
   * five providers for their values.
   */
  private final Provider<BeaconMonitor> beaconMonitorProvider;

  private final Provider<RpcClient> rpcClientProvider;

  private final Provider<ISchedulerService> schedulerProvider;

  private final Provider<PrefsMonitor> prefsMonitorProvider;

  private final Provider<IBxoLog> logProvider;

  public PositionReporter_Factory(Provider<BeaconDatabase> beaconDatabaseProvider,
      Provider<BeaconMonitor> beaconMonitorProvider, Provider<RpcClient> rpcClientProvider,
      Provider<ISchedulerService> schedulerProvider,
      Provider<PrefsMonitor> prefsMonitorProvider, Provider<IBxoLog> logProvider) {
    this.beaconDatabaseProvider = beaconDatabaseProvider;
    this.beaconMonitorProvider = beaconMonitorProvider;
    this.rpcClientProvider = rpcClientProvider;
    this.schedulerProvider = schedulerProvider;
    this.prefsMonitorProvider = prefsMonitorProvider;
    this.logProvider = logProvider;
  }

  @Override
  public PositionReporter get() {
    // Arguments are evaluated left to right, so the database provider is asked first and the log
    // provider last.
    return newInstance(beaconDatabaseProvider.get(), beaconMonitorProvider.get(), rpcClientProvider.get(), schedulerProvider.get(), prefsMonitorProvider.get(), logProvider.get());
  }

  public static PositionReporter_Factory create(Provider<BeaconDatabase> beaconDatabaseProvider,
      Provider<BeaconMonitor> beaconMonitorProvider, Provider<RpcClient> rpcClientProvider,
      Provider<ISchedulerService> schedulerProvider,
      Provider<PrefsMonitor> prefsMonitorProvider, Provider<IBxoLog> logProvider) {
    return new PositionReporter_Factory(beaconDatabaseProvider, beaconMonitorProvider, rpcClientProvider, schedulerProvider, prefsMonitorProvider, logProvider);
  }

  /**
   * Lets a caller build a PositionReporter from ready values without any providers.
   */
  public static PositionReporter newInstance(BeaconDatabase beaconDatabase,
      BeaconMonitor beaconMonitor, RpcClient rpcClient, ISchedulerService scheduler,
      PrefsMonitor prefsMonitor, IBxoLog log) {
    return new PositionReporter(beaconDatabase, beaconMonitor, rpcClient, scheduler, prefsMonitor, log);
  }
}
