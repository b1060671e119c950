/*
 * Dagger factory that contributes BeaconMonitor to the IStartable set. It resolves the monitor
 * from its provider on each get(), returns it unchanged through ServiceModule, and throws if the
 * module method ever yields null.
 */
package se.drarezo.pager.client;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.drarezo.pager.beacons.BeaconMonitor;

public final class ServiceModule_ProvideBeaconMonitorFactory implements Factory<IStartable> {
  private final Provider<BeaconMonitor> beaconMonitorProvider;

  public ServiceModule_ProvideBeaconMonitorFactory(
      Provider<BeaconMonitor> beaconMonitorProvider) {
    this.beaconMonitorProvider = beaconMonitorProvider;
  }

  @Override
  public IStartable get() {
    return provideBeaconMonitor(beaconMonitorProvider.get());
  }

  public static ServiceModule_ProvideBeaconMonitorFactory create(
      Provider<BeaconMonitor> beaconMonitorProvider) {
    // Only wraps the provider; nothing is resolved until get() runs.
    return new ServiceModule_ProvideBeaconMonitorFactory(beaconMonitorProvider);
  }

  public static IStartable provideBeaconMonitor(BeaconMonitor service) {
    return Preconditions.checkNotNull(
        ServiceModule.provideBeaconMonitor(service),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
