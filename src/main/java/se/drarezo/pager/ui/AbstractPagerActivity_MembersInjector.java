/*
 * Copies two dependencies into an AbstractPagerActivity by assigning its fields directly, so those
 * fields must stay non-private. The constructor and create only store the providers. injectMembers
 * asks each provider for a value on every call and passes the results to the static setters,
 * container first, then bxoLog. Either static setter can also be called alone to set one field.
 */
package se.drarezo.pager.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.drarezo.pager.ui.impl.PausableComponentContainer;
import se.drarezo.utils.logging.IBxoLog;

public final class AbstractPagerActivity_MembersInjector implements MembersInjector<AbstractPagerActivity> {
  private final Provider<PausableComponentContainer> containerProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  public AbstractPagerActivity_MembersInjector(Provider<PausableComponentContainer> containerProvider,
      Provider<IBxoLog> bxoLogProvider) {
    this.containerProvider = containerProvider;
    this.bxoLogProvider = bxoLogProvider;
  }

  public static MembersInjector<AbstractPagerActivity> create(
      Provider<PausableComponentContainer> containerProvider, Provider<IBxoLog> bxoLogProvider) {
    return new AbstractPagerActivity_MembersInjector(containerProvider, bxoLogProvider);
  }

  @Override
  public void injectMembers(AbstractPagerActivity instance) {
    injectContainer(instance, containerProvider.get());
    injectBxoLog(instance, bxoLogProvider.get());
  }

  public static void injectContainer(AbstractPagerActivity instance,
      PausableComponentContainer container) {
    instance.container = container;
  }

  public static void injectBxoLog(AbstractPagerActivity instance, IBxoLog bxoLog) {
    instance.bxoLog = bxoLog;
  }
}
