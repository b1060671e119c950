/*
 * Dagger factory that supplies the LocationManager. Each get calls
 * PagerApplicationModule.provideLocationManager through the static method of the same name.
 */
package se.drarezo.pager;

import android.location.LocationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PagerApplicationModule_ProvideLocationManagerFactory implements Factory<LocationManager> {
  private final PagerApplicationModule module;

  public PagerApplicationModule_ProvideLocationManagerFactory(PagerApplicationModule module) {
    this.module = module;
  }

  @Override
  public LocationManager get() {
    return provideLocationManager(module);
  }

  public static PagerApplicationModule_ProvideLocationManagerFactory create(PagerApplicationModule module) {
    return new PagerApplicationModule_ProvideLocationManagerFactory(module);
  }

  public static LocationManager provideLocationManager(PagerApplicationModule instance) {
    // If the module returns null, this throws a NullPointerException instead of injecting null.
    return Preconditions.checkNotNull(instance.provideLocationManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
