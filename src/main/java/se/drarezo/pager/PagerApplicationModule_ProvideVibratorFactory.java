/*
 * Dagger factory for the Vibrator. Each get calls the module's provideVibrator through the static
 * method of the same name.
 */
package se.drarezo.pager;

import android.os.Vibrator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PagerApplicationModule_ProvideVibratorFactory implements Factory<Vibrator> {
  private final PagerApplicationModule module;

  public PagerApplicationModule_ProvideVibratorFactory(PagerApplicationModule module) {
    this.module = module;
  }

  @Override
  public Vibrator get() {
    return provideVibrator(module);
  }

  public static PagerApplicationModule_ProvideVibratorFactory create(PagerApplicationModule module) {
    return new PagerApplicationModule_ProvideVibratorFactory(module);
  }

  public static Vibrator provideVibrator(PagerApplicationModule instance) {
    // If the module returns null, this throws a NullPointerException with the message below.
    return Preconditions.checkNotNull(instance.provideVibrator(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
