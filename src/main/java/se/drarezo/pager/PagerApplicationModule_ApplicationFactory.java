/*
 * Dagger factory that returns the Application by calling PagerApplicationModule.application on
 * each get. Nothing is cached, so every call asks the module again.
 */
package se.drarezo.pager;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PagerApplicationModule_ApplicationFactory implements Factory<Application> {
  private final PagerApplicationModule module;

  public PagerApplicationModule_ApplicationFactory(PagerApplicationModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    return application(module);
  }

  public static PagerApplicationModule_ApplicationFactory create(PagerApplicationModule module) {
    return new PagerApplicationModule_ApplicationFactory(module);
  }

  public static Application application(PagerApplicationModule instance) {
    // If the module returns null, this throws a NullPointerException with the message below
    // instead of passing null on.
    return Preconditions.checkNotNull(instance.application(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
