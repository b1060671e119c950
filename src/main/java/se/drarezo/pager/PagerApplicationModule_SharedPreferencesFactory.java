/*
 * Dagger factory for SharedPreferences. Each get calls PagerApplicationModule.sharedPreferences
 * through the static method of the same name; the factory stores only the module.
 */
package se.drarezo.pager;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PagerApplicationModule_SharedPreferencesFactory implements Factory<SharedPreferences> {
  private final PagerApplicationModule module;

  public PagerApplicationModule_SharedPreferencesFactory(PagerApplicationModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferences get() {
    return sharedPreferences(module);
  }

  public static PagerApplicationModule_SharedPreferencesFactory create(PagerApplicationModule module) {
    return new PagerApplicationModule_SharedPreferencesFactory(module);
  }

  public static SharedPreferences sharedPreferences(PagerApplicationModule instance) {
    // A null from the module is turned into a NullPointerException with the message below.
    return Preconditions.checkNotNull(instance.sharedPreferences(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
