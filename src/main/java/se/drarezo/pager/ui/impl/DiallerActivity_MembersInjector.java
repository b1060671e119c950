/*
 * Dagger member injector for DiallerActivity. It keeps one provider for the pausable component
 * container and one for the log. injectMembers fetches a value from each and passes it to
 * AbstractPagerActivity_MembersInjector, so only fields declared on the base activity are filled.
 */
package se.drarezo.pager.ui.impl;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.drarezo.pager.ui.AbstractPagerActivity_MembersInjector;
import se.drarezo.utils.logging.IBxoLog;

public final class DiallerActivity_MembersInjector implements MembersInjector<DiallerActivity> {
  private final Provider<PausableComponentContainer> containerProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  public DiallerActivity_MembersInjector(Provider<PausableComponentContainer> containerProvider,
      Provider<IBxoLog> bxoLogProvider) {
    this.containerProvider = containerProvider;
    this.bxoLogProvider = bxoLogProvider;
  }

  public static MembersInjector<DiallerActivity> create(
      Provider<PausableComponentContainer> containerProvider, Provider<IBxoLog> bxoLogProvider) {
    return new DiallerActivity_MembersInjector(containerProvider, bxoLogProvider);
  }

  @Override
  public void injectMembers(DiallerActivity instance) {
    // The container is set before the log, each from its own provider call.
    AbstractPagerActivity_MembersInjector.injectContainer(instance, containerProvider.get());
    AbstractPagerActivity_MembersInjector.injectBxoLog(instance, bxoLogProvider.get());
  }
}
