/*
 * Dagger factory for the SensorManager. get forwards to the static provideSensorManager, which
 * calls the module's method of the same name on every request.
 */
package se.drarezo.pager;

import android.hardware.SensorManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PagerApplicationModule_ProvideSensorManagerFactory implements Factory<SensorManager> {
  private final PagerApplicationModule module;

  public PagerApplicationModule_ProvideSensorManagerFactory(PagerApplicationModule module) {
    this.module = module;
  }

  @Override
  public SensorManager get() {
    return provideSensorManager(module);
  }

  public static PagerApplicationModule_ProvideSensorManagerFactory create(PagerApplicationModule module) {
    return new PagerApplicationModule_ProvideSensorManagerFactory(module);
  }

  public static SensorManager provideSensorManager(PagerApplicationModule instance) {
    // If the module returns null, this throws a NullPointerException with the message below.
    return Preconditions.checkNotNull(instance.provideSensorManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
