/*
 * Fills the wifiManager and beaconDatabase fields of a WifiScannerFragment for Dagger.
 * injectMembers takes one value from each provider, WifiManager first, and assigns them through
 * the static inject methods. A caller can also use those methods to set one field alone.
 */
package se.drarezo.pager.beacons;

import android.net.wifi.WifiManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WifiScannerFragment_MembersInjector implements MembersInjector<WifiScannerFragment> {
  private final Provider<WifiManager> wifiManagerProvider;

  private final Provider<BeaconDatabase> beaconDatabaseProvider;

  public WifiScannerFragment_MembersInjector(Provider<WifiManager> wifiManagerProvider,
      Provider<BeaconDatabase> beaconDatabaseProvider) {
    this.wifiManagerProvider = wifiManagerProvider;
    this.beaconDatabaseProvider = beaconDatabaseProvider;
  }

  public static MembersInjector<WifiScannerFragment> create(
      Provider<WifiManager> wifiManagerProvider,
      Provider<BeaconDatabase> beaconDatabaseProvider) {
    return new WifiScannerFragment_MembersInjector(wifiManagerProvider, beaconDatabaseProvider);
  }

  /**
   * Each call overwrites both fields, so injecting the same fragment again replaces the earlier
   * values.
   */
  @Override
  public void injectMembers(WifiScannerFragment instance) {
    injectWifiManager(instance, wifiManagerProvider.get());
    injectBeaconDatabase(instance, beaconDatabaseProvider.get());
  }

  /**
   * Plain field write with no null check, so the field must not be private.
   */
  public static void injectWifiManager(WifiScannerFragment instance, WifiManager wifiManager) {
    instance.wifiManager = wifiManager;
  }

  public static void injectBeaconDatabase(WifiScannerFragment instance,
      BeaconDatabase beaconDatabase) {
    instance.beaconDatabase = beaconDatabase;
  }
}
