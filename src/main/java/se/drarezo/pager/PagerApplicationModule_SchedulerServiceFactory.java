/*
 * Dagger factory for the scheduler service. Each get resolves the log from its provider and passes
 * it to PagerApplicationModule.schedulerService. Whether one scheduler is shared depends on the
 * module and the component, not on this class, which caches nothing.
 */
package se.drarezo.pager;


import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.drarezo.utils.logging.IBxoLog;
import se.drarezo.utils.scheduler.ISchedulerService;

public final class PagerApplicationModule_SchedulerServiceFactory implements Factory<ISchedulerService> {
  private final PagerApplicationModule module;

  private final Provider<IBxoLog> bxoLogProvider;

  public PagerApplicationModule_SchedulerServiceFactory(PagerApplicationModule module, Provider<IBxoLog> bxoLogProvider) {
    this.module = module;
    this.bxoLogProvider = bxoLogProvider;
  }

  @Override
  public ISchedulerService get() {
    // The log is resolved on each get, so this factory takes whatever its log provider returns at
    // that moment.
    return schedulerService(module, bxoLogProvider.get());
  }

  public static PagerApplicationModule_SchedulerServiceFactory create(PagerApplicationModule module, Provider<IBxoLog> bxoLogProvider) {
    return new PagerApplicationModule_SchedulerServiceFactory(module, bxoLogProvider);
  }

  public static ISchedulerService schedulerService(PagerApplicationModule instance, IBxoLog bxoLog) {
    // If the module returns null, this throws a NullPointerException instead of handing out a null
    // scheduler.
    return Preconditions.checkNotNull(instance.schedulerService(bxoLog), "Cannot return null from a non-@Nullable @Provides method");
  }
}
