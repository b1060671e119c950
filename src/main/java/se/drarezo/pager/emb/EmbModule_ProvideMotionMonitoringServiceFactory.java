/*
 * Turns a provided MotionMonitoringService into an IStartable entry for EmbModule's set, resolving
 * the service on each get() and passing it through the module's provider method.
 */
package se.drarezo.pager.emb;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.drarezo.pager.client.IStartable;

public final class EmbModule_ProvideMotionMonitoringServiceFactory implements Factory<IStartable> {
  private final Provider<MotionMonitoringService> motionMonitoringServiceProvider;

  public EmbModule_ProvideMotionMonitoringServiceFactory(
      Provider<MotionMonitoringService> motionMonitoringServiceProvider) {
    this.motionMonitoringServiceProvider = motionMonitoringServiceProvider;
  }

  @Override
  public IStartable get() {
    return provideMotionMonitoringService(motionMonitoringServiceProvider.get());
  }

  public static EmbModule_ProvideMotionMonitoringServiceFactory create(
      Provider<MotionMonitoringService> motionMonitoringServiceProvider) {
    return new EmbModule_ProvideMotionMonitoringServiceFactory(motionMonitoringServiceProvider);
  }

  public static IStartable provideMotionMonitoringService(
      MotionMonitoringService motionMonitoringService) {
    // Preconditions.checkNotNull returns its argument when it is non-null, so the caller receives
    // the same object the module method returned. A null stops here with a NullPointerException
    // that names the non-@Nullable rule.
    return Preconditions.checkNotNull(EmbModule.provideMotionMonitoringService(motionMonitoringService),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
