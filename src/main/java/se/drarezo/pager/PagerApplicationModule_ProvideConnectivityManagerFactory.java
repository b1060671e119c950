/*
 * Dagger factory for the ConnectivityManager. It keeps only the module, and each get goes through
 * the static provideConnectivityManager to the module's provider method.
 */
package se.drarezo.pager;

import android.net.ConnectivityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PagerApplicationModule_ProvideConnectivityManagerFactory implements Factory<ConnectivityManager> {
  private final PagerApplicationModule module;

  public PagerApplicationModule_ProvideConnectivityManagerFactory(PagerApplicationModule module) {
    this.module = module;
  }

  @Override
  public ConnectivityManager get() {
    return provideConnectivityManager(module);
  }

  public static PagerApplicationModule_ProvideConnectivityManagerFactory create(PagerApplicationModule module) {
    return new PagerApplicationModule_ProvideConnectivityManagerFactory(module);
  }

  public static ConnectivityManager provideConnectivityManager(PagerApplicationModule instance) {
    // The non-null check turns a null from the module into a NullPointerException carrying the
    // message below.
    return Preconditions.checkNotNull(instance.provideConnectivityManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
