/*
 * Makes FlexClientBuilder instances for Dagger from three providers: a log, a scheduler service
 * and a WifiManager. create wraps the providers in a factory whose get() resolves each one and
 * passes the results to newInstance. newInstance can also be called directly with instances that
 * are already resolved.
 */
package se.drarezo.flexudp;

import android.net.wifi.WifiManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.utils.logging.IBxoLog;
import se.drarezo.utils.scheduler.ISchedulerService;

public final class FlexClientBuilder_Factory implements Factory<FlexClientBuilder> {
  private final Provider<IBxoLog> logProvider;

  private final Provider<ISchedulerService> schedulerServiceProvider;

  private final Provider<WifiManager> wifiManagerProvider;

  public FlexClientBuilder_Factory(Provider<IBxoLog> logProvider,
      Provider<ISchedulerService> schedulerServiceProvider,
      Provider<WifiManager> wifiManagerProvider) {
    this.logProvider = logProvider;
    this.schedulerServiceProvider = schedulerServiceProvider;
    this.wifiManagerProvider = wifiManagerProvider;
  }

  @Override
  public FlexClientBuilder get() {
    // Each call asks every provider again and returns a new builder. Whether the log, scheduler or
    // WifiManager are shared depends on how those providers are scoped.
    return newInstance(logProvider.get(), schedulerServiceProvider.get(), wifiManagerProvider.get());
  }

  public static FlexClientBuilder_Factory create(Provider<IBxoLog> logProvider,
      Provider<ISchedulerService> schedulerServiceProvider,
      Provider<WifiManager> wifiManagerProvider) {
    return new FlexClientBuilder_Factory(logProvider, schedulerServiceProvider, wifiManagerProvider);
  }

  public static FlexClientBuilder newInstance(IBxoLog log, ISchedulerService schedulerService,
      WifiManager wifiManager) {
    return new FlexClientBuilder(log, schedulerService, wifiManager);
  }
}
