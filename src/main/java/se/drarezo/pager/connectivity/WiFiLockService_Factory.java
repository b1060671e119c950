/*
 * Builds WiFiLockService instances for Dagger's Factory interface. create or the constructor keeps
 * three providers. get resolves them in the order Wi-Fi manager, preferences, log and passes them
 * to newInstance, which calls the service constructor.
 */
package se.drarezo.pager.connectivity;

import android.content.SharedPreferences;
import android.net.wifi.WifiManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.utils.logging.IBxoLog;

public final class WiFiLockService_Factory implements Factory<WiFiLockService> {
  private final Provider<WifiManager> wifiManagerProvider;

  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  public WiFiLockService_Factory(Provider<WifiManager> wifiManagerProvider,
      Provider<SharedPreferences> prefsProvider, Provider<IBxoLog> bxoLogProvider) {
    this.wifiManagerProvider = wifiManagerProvider;
    this.prefsProvider = prefsProvider;
    this.bxoLogProvider = bxoLogProvider;
  }

  @Override
  public WiFiLockService get() {
    // Resolves every provider on each call and constructs a new service. A single shared
    // WiFiLockService depends on this factory's binding, not on get.
    return newInstance(wifiManagerProvider.get(), prefsProvider.get(), bxoLogProvider.get());
  }

  public static WiFiLockService_Factory create(Provider<WifiManager> wifiManagerProvider,
      Provider<SharedPreferences> prefsProvider, Provider<IBxoLog> bxoLogProvider) {
    return new WiFiLockService_Factory(wifiManagerProvider, prefsProvider, bxoLogProvider);
  }

  public static WiFiLockService newInstance(WifiManager wiFiManager,
      SharedPreferences prefs, IBxoLog bxoLog) {
    // Direct construction for callers that already hold the manager, preferences and log.
    return new WiFiLockService(wiFiManager, prefs, bxoLog);
  }
}
