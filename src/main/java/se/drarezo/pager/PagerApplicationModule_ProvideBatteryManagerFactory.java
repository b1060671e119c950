/*
 * Dagger factory that returns the module's BatteryManager. Each get calls
 * PagerApplicationModule.provideBatteryManager again; this class keeps nothing.
 */
package se.drarezo.pager;

import android.os.BatteryManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PagerApplicationModule_ProvideBatteryManagerFactory implements Factory<BatteryManager> {
  private final PagerApplicationModule module;

  public PagerApplicationModule_ProvideBatteryManagerFactory(PagerApplicationModule module) {
    this.module = module;
  }

  @Override
  public BatteryManager get() {
    return provideBatteryManager(module);
  }

  public static PagerApplicationModule_ProvideBatteryManagerFactory create(PagerApplicationModule module) {
    return new PagerApplicationModule_ProvideBatteryManagerFactory(module);
  }

  public static BatteryManager provideBatteryManager(PagerApplicationModule instance) {
    // A null result from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideBatteryManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
