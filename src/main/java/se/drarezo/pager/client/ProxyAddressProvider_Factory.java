/*
 * Supplies ProxyAddressProvider to the Dagger graph. get() takes the Application from the stored
 * provider and builds a new instance through newInstance, whose constructor reads and parses the
 * proxies asset again on each call.
 */
package se.drarezo.pager.client;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProxyAddressProvider_Factory implements Factory<ProxyAddressProvider> {
  private final Provider<Application> contextProvider;

  public ProxyAddressProvider_Factory(Provider<Application> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ProxyAddressProvider get() {
    return newInstance(contextProvider.get());
  }

  public static ProxyAddressProvider_Factory create(Provider<Application> contextProvider) {
    return new ProxyAddressProvider_Factory(contextProvider);
  }

  public static ProxyAddressProvider newInstance(Application context) {
    return new ProxyAddressProvider(context);
  }
}
