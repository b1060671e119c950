/*
 * Fills the beaconMonitor and beaconDatabase fields of a BeaconScannerFragment for Dagger.
 * injectMembers fetches one value from each provider, monitor first, and assigns it through the
 * static inject methods, which can also be called on their own to set a single field. Nothing is
 * checked, so a null from a provider is stored as is.
 */
package se.drarezo.pager.beacons;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BeaconScannerFragment_MembersInjector implements MembersInjector<BeaconScannerFragment> {
  private final Provider<BeaconMonitor> beaconMonitorProvider;

  private final Provider<BeaconDatabase> beaconDatabaseProvider;

  public BeaconScannerFragment_MembersInjector(Provider<BeaconMonitor> beaconMonitorProvider,
      Provider<BeaconDatabase> beaconDatabaseProvider) {
    this.beaconMonitorProvider = beaconMonitorProvider;
    this.beaconDatabaseProvider = beaconDatabaseProvider;
  }

  public static MembersInjector<BeaconScannerFragment> create(
      Provider<BeaconMonitor> beaconMonitorProvider,
      Provider<BeaconDatabase> beaconDatabaseProvider) {
    return new BeaconScannerFragment_MembersInjector(beaconMonitorProvider, beaconDatabaseProvider);
  }

  @Override
  public void injectMembers(BeaconScannerFragment instance) {
    // Each call overwrites both fields, so injecting the same fragment twice replaces the earlier
    // values.
    injectBeaconMonitor(instance, beaconMonitorProvider.get());
    injectBeaconDatabase(instance, beaconDatabaseProvider.get());
  }

  public static void injectBeaconMonitor(BeaconScannerFragment instance,
      BeaconMonitor beaconMonitor) {
    instance.beaconMonitor = beaconMonitor;
  }

  public static void injectBeaconDatabase(BeaconScannerFragment instance,
      BeaconDatabase beaconDatabase) {
    instance.beaconDatabase = beaconDatabase;
  }
}
