package se.drarezo.pager.emb.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.drarezo.pager.emb.EmbState;
import se.drarezo.pager.ui.AbstractPagerActivity_MembersInjector;
import se.drarezo.pager.ui.impl.PausableComponentContainer;
import se.drarezo.utils.logging.IBxoLog;

public final class PanicAlarmActivity_MembersInjector implements MembersInjector<PanicAlarmActivity> {
  private final Provider<PausableComponentContainer> containerProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  private final Provider<EmbState> stateProvider;

  public PanicAlarmActivity_MembersInjector(Provider<PausableComponentContainer> containerProvider, Provider<IBxoLog> bxoLogProvider, Provider<EmbState> stateProvider) {
    this.containerProvider = containerProvider;
    this.bxoLogProvider = bxoLogProvider;
    this.stateProvider = stateProvider;
  }

  public static MembersInjector<PanicAlarmActivity> create(Provider<PausableComponentContainer> containerProvider, Provider<IBxoLog> bxoLogProvider, Provider<EmbState> stateProvider) {
    return new PanicAlarmActivity_MembersInjector(containerProvider, bxoLogProvider, stateProvider);
  }

  @Override
  public void injectMembers(PanicAlarmActivity instance) {
    AbstractPagerActivity_MembersInjector.injectContainer(instance, containerProvider.get());
    AbstractPagerActivity_MembersInjector.injectBxoLog(instance, bxoLogProvider.get());
    injectState(instance, stateProvider.get());
  }

  public static void injectState(PanicAlarmActivity instance, EmbState state) {
    instance.state = state;
  }
}
