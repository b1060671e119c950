/*
 * Builds BeaconStatusReporter objects for Dagger from providers of RpcClient, ISchedulerService,
 * PrefsMonitor, IBxoLog and BeaconDatabase. get requests one value from each provider per call and
 * forwards them through newInstance to the constructor, in the order the fields are declared. The
 * factory itself holds only these providers and keeps no reporter.
 */
package se.drarezo.pager.beacons;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.pager.client.RpcClient;
import se.drarezo.utils.android.PrefsMonitor;
import se.drarezo.utils.logging.IBxoLog;
import se.drarezo.utils.scheduler.ISchedulerService;

public final class BeaconStatusReporter_Factory implements Factory<BeaconStatusReporter> {
  private final Provider<RpcClient> rpcClientProvider;

  private final Provider<ISchedulerService> schedulerProvider;

  private final Provider<PrefsMonitor> prefsMonitorProvider;

  private final Provider<IBxoLog> logProvider;

  /**
   * The same BeaconDatabase type is also supplied to the scanner fragments and to PositionReporter
   * in this package; whether they share one object depends on the provider's binding.
   */
  private final Provider<BeaconDatabase> beaconDatabaseProvider;

  public BeaconStatusReporter_Factory(Provider<RpcClient> rpcClientProvider,
      Provider<ISchedulerService> schedulerProvider,
      Provider<PrefsMonitor> prefsMonitorProvider, Provider<IBxoLog> logProvider,
      Provider<BeaconDatabase> beaconDatabaseProvider) {
    this.rpcClientProvider = rpcClientProvider;
    this.schedulerProvider = schedulerProvider;
    this.prefsMonitorProvider = prefsMonitorProvider;
    this.logProvider = logProvider;
    this.beaconDatabaseProvider = beaconDatabaseProvider;
  }

  @Override
  public BeaconStatusReporter get() {
    return newInstance(rpcClientProvider.get(), schedulerProvider.get(), prefsMonitorProvider.get(), logProvider.get(), beaconDatabaseProvider.get());
  }

  /**
   * Only wraps the providers; no value is requested until get is called.
   */
  public static BeaconStatusReporter_Factory create(Provider<RpcClient> rpcClientProvider,
      Provider<ISchedulerService> schedulerProvider,
      Provider<PrefsMonitor> prefsMonitorProvider, Provider<IBxoLog> logProvider,
      Provider<BeaconDatabase> beaconDatabaseProvider) {
    return new BeaconStatusReporter_Factory(rpcClientProvider, schedulerProvider, prefsMonitorProvider, logProvider, beaconDatabaseProvider);
  }

  public static BeaconStatusReporter newInstance(RpcClient rpcClient,
      ISchedulerService scheduler, PrefsMonitor prefsMonitor, IBxoLog log,
      BeaconDatabase beaconDatabase) {
    return new BeaconStatusReporter(rpcClient, scheduler, prefsMonitor, log, beaconDatabase);
  }
}
