/*
 * Dagger factory that gets the AlarmManager from PagerApplicationModule.provideAlarmManager on
 * every get. It keeps only the module reference.
 */
package se.drarezo.pager;

import android.app.AlarmManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PagerApplicationModule_ProvideAlarmManagerFactory implements Factory<AlarmManager> {
  private final PagerApplicationModule module;

  public PagerApplicationModule_ProvideAlarmManagerFactory(PagerApplicationModule module) {
    this.module = module;
  }

  @Override
  public AlarmManager get() {
    return provideAlarmManager(module);
  }

  public static PagerApplicationModule_ProvideAlarmManagerFactory create(PagerApplicationModule module) {
    return new PagerApplicationModule_ProvideAlarmManagerFactory(module);
  }

  public static AlarmManager provideAlarmManager(PagerApplicationModule instance) {
    // If the module returns null, this throws a NullPointerException with the message below.
    return Preconditions.checkNotNull(instance.provideAlarmManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
