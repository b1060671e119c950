/*
 * Dagger factory for the WifiManager. It stores only the module, and each get calls
 * PagerApplicationModule.provideWifiManager.
 */
package se.drarezo.pager;

import android.net.wifi.WifiManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PagerApplicationModule_ProvideWifiManagerFactory implements Factory<WifiManager> {
  private final PagerApplicationModule module;

  public PagerApplicationModule_ProvideWifiManagerFactory(PagerApplicationModule module) {
    this.module = module;
  }

  @Override
  public WifiManager get() {
    return provideWifiManager(module);
  }

  public static PagerApplicationModule_ProvideWifiManagerFactory create(PagerApplicationModule module) {
    return new PagerApplicationModule_ProvideWifiManagerFactory(module);
  }

  public static WifiManager provideWifiManager(PagerApplicationModule instance) {
    // If the module returns null, this throws a NullPointerException with the message below.
    return Preconditions.checkNotNull(instance.provideWifiManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
