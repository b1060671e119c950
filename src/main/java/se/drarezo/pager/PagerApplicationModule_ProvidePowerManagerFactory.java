/*
 * Dagger factory for the PowerManager. Each get calls PagerApplicationModule.providePowerManager;
 * the factory keeps only the module reference.
 */
package se.drarezo.pager;

import android.os.PowerManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PagerApplicationModule_ProvidePowerManagerFactory implements Factory<PowerManager> {
  private final PagerApplicationModule module;

  public PagerApplicationModule_ProvidePowerManagerFactory(PagerApplicationModule module) {
    this.module = module;
  }

  @Override
  public PowerManager get() {
    return providePowerManager(module);
  }

  public static PagerApplicationModule_ProvidePowerManagerFactory create(PagerApplicationModule module) {
    return new PagerApplicationModule_ProvidePowerManagerFactory(module);
  }

  public static PowerManager providePowerManager(PagerApplicationModule instance) {
    // A null return from the module is reported as a NullPointerException with the message below.
    return Preconditions.checkNotNull(instance.providePowerManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
