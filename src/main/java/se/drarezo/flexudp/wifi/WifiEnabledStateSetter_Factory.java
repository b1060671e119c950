/*
 * Dagger factory for WifiEnabledStateSetter: each get() call asks the WifiManager provider for a
 * manager and hands it to newInstance, so every call yields a new setter; create and newInstance
 * offer the same two steps statically.
 */
package se.drarezo.flexudp.wifi;

import android.net.wifi.WifiManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WifiEnabledStateSetter_Factory implements Factory<WifiEnabledStateSetter> {
  private final Provider<WifiManager> managerProvider;

  public WifiEnabledStateSetter_Factory(Provider<WifiManager> managerProvider) {
    this.managerProvider = managerProvider;
  }

  @Override
  public WifiEnabledStateSetter get() {
    return newInstance(managerProvider.get());
  }

  public static WifiEnabledStateSetter_Factory create(Provider<WifiManager> managerProvider) {
    return new WifiEnabledStateSetter_Factory(managerProvider);
  }

  public static WifiEnabledStateSetter newInstance(WifiManager manager) {
    return new WifiEnabledStateSetter(manager);
  }
}
