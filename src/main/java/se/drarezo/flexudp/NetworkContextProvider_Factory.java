/*
 * Dagger factory for NetworkContextProvider. get() resolves the WifiManager provider and passes
 * the result to newInstance, which callers can also use directly.
 */
package se.drarezo.flexudp;

import android.net.wifi.WifiManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NetworkContextProvider_Factory implements Factory<NetworkContextProvider> {
  private final Provider<WifiManager> wifiManagerProvider;

  public NetworkContextProvider_Factory(Provider<WifiManager> wifiManagerProvider) {
    this.wifiManagerProvider = wifiManagerProvider;
  }

  @Override
  public NetworkContextProvider get() {
    // A new NetworkContextProvider on every call.
    return newInstance(wifiManagerProvider.get());
  }

  public static NetworkContextProvider_Factory create(
      Provider<WifiManager> wifiManagerProvider) {
    return new NetworkContextProvider_Factory(wifiManagerProvider);
  }

  public static NetworkContextProvider newInstance(WifiManager wifiManager) {
    return new NetworkContextProvider(wifiManager);
  }
}
