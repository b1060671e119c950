/*
 * Dagger factory for the NotificationManager. get forwards to the static
 * provideNotificationManager, which can also be called directly with a module instance.
 */
package se.drarezo.pager;

import android.app.NotificationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PagerApplicationModule_ProvideNotificationManagerFactory implements Factory<NotificationManager> {
  private final PagerApplicationModule module;

  public PagerApplicationModule_ProvideNotificationManagerFactory(PagerApplicationModule module) {
    this.module = module;
  }

  @Override
  public NotificationManager get() {
    return provideNotificationManager(module);
  }

  public static PagerApplicationModule_ProvideNotificationManagerFactory create(PagerApplicationModule module) {
    return new PagerApplicationModule_ProvideNotificationManagerFactory(module);
  }

  public static NotificationManager provideNotificationManager(PagerApplicationModule instance) {
    // If the module returns null, this throws a NullPointerException with the message below and
    // nothing is injected.
    return Preconditions.checkNotNull(instance.provideNotificationManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
