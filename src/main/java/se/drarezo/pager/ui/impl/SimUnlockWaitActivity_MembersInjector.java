/*
 * Implements Dagger's MembersInjector for SimUnlockWaitActivity. The activity declares no @Inject
 * fields of its own, so injectMembers fills only the two fields inherited from
 * AbstractPagerActivity, the pausable component container and the log. It does this by delegating
 * to that class's static inject methods, one Provider.get call each.
 */
package se.drarezo.pager.ui.impl;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.drarezo.pager.ui.AbstractPagerActivity_MembersInjector;
import se.drarezo.utils.logging.IBxoLog;

public final class SimUnlockWaitActivity_MembersInjector
    implements MembersInjector<SimUnlockWaitActivity> {
  private final Provider<PausableComponentContainer> containerProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  public SimUnlockWaitActivity_MembersInjector(Provider<PausableComponentContainer> containerProvider,
      Provider<IBxoLog> bxoLogProvider) {
    this.containerProvider = containerProvider;
    this.bxoLogProvider = bxoLogProvider;
  }

  public static MembersInjector<SimUnlockWaitActivity> create(
      Provider<PausableComponentContainer> containerProvider, Provider<IBxoLog> bxoLogProvider) {
    return new SimUnlockWaitActivity_MembersInjector(containerProvider, bxoLogProvider);
  }

  @Override
  public void injectMembers(SimUnlockWaitActivity instance) {
    AbstractPagerActivity_MembersInjector.injectContainer(instance, containerProvider.get());
    AbstractPagerActivity_MembersInjector.injectBxoLog(instance, bxoLogProvider.get());
  }
}
