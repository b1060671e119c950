/*
 * Builds DiscoveryClient instances for dependency injection from four providers, one per
 * constructor argument. The static create method wraps the providers, get resolves every provider
 * afresh on each call, and newInstance passes the resolved objects to the injected constructor.
 */
package se.drarezo.pager.provisioning;

import android.app.Application;
import android.net.wifi.WifiManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.pager.client.FlexClientProvider;
import se.drarezo.pager.client.ProxyAddressProvider;

public final class DiscoveryClient_Factory implements Factory<DiscoveryClient> {
  private final Provider<WifiManager> wifiManagerProvider;

  private final Provider<FlexClientProvider> flexClientProvider;

  private final Provider<Application> contextProvider;

  private final Provider<ProxyAddressProvider> proxyAddressProvider;

  public DiscoveryClient_Factory(Provider<WifiManager> wifiManagerProvider,
      Provider<FlexClientProvider> flexClientProvider, Provider<Application> contextProvider,
      Provider<ProxyAddressProvider> proxyAddressProvider) {
    this.wifiManagerProvider = wifiManagerProvider;
    this.flexClientProvider = flexClientProvider;
    this.contextProvider = contextProvider;
    this.proxyAddressProvider = proxyAddressProvider;
  }

  @Override
  public DiscoveryClient get() {
    // The providers are resolved at call time, so each get receives whatever those providers
    // return at that moment.
    return newInstance(wifiManagerProvider.get(), flexClientProvider.get(), contextProvider.get(), proxyAddressProvider.get());
  }

  public static DiscoveryClient_Factory create(Provider<WifiManager> wifiManagerProvider,
      Provider<FlexClientProvider> flexClientProvider, Provider<Application> contextProvider,
      Provider<ProxyAddressProvider> proxyAddressProvider) {
    return new DiscoveryClient_Factory(wifiManagerProvider, flexClientProvider, contextProvider, proxyAddressProvider);
  }

  /**
   * Lets callers that already hold the dependencies build a client without going through any
   * providers.
   */
  public static DiscoveryClient newInstance(WifiManager wifiManager,
      FlexClientProvider flexClientProvider, Application context,
      ProxyAddressProvider proxyAddressProvider) {
    return new DiscoveryClient(wifiManager, flexClientProvider, context, proxyAddressProvider);
  }
}
