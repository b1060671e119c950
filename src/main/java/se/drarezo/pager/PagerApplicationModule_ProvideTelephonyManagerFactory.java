/*
 * Dagger factory for the TelephonyManager. Each get calls
 * PagerApplicationModule.provideTelephonyManager through the static method below; no value is
 * cached.
 */
package se.drarezo.pager;

import android.telephony.TelephonyManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PagerApplicationModule_ProvideTelephonyManagerFactory implements Factory<TelephonyManager> {
  private final PagerApplicationModule module;

  public PagerApplicationModule_ProvideTelephonyManagerFactory(PagerApplicationModule module) {
    this.module = module;
  }

  @Override
  public TelephonyManager get() {
    return provideTelephonyManager(module);
  }

  public static PagerApplicationModule_ProvideTelephonyManagerFactory create(PagerApplicationModule module) {
    return new PagerApplicationModule_ProvideTelephonyManagerFactory(module);
  }

  public static TelephonyManager provideTelephonyManager(PagerApplicationModule instance) {
    // A null result from the module throws a NullPointerException with the message below instead
    // of being injected.
    return Preconditions.checkNotNull(instance.provideTelephonyManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
