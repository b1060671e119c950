package se.drarezo.pager.emb.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.drarezo.pager.emb.EmbState;
import se.drarezo.pager.ui.AbstractPagerActivity_MembersInjector;
import se.drarezo.pager.ui.impl.PausableComponentContainer;
import se.drarezo.utils.logging.IBxoLog;

public final class ButtonAlarmActivity_MembersInjector implements MembersInjector<ButtonAlarmActivity> {
  private final Provider<PausableComponentContainer> containerProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  private final Provider<EmbState> stateProvider;

  public ButtonAlarmActivity_MembersInjector(Provider<PausableComponentContainer> containerProvider, Provider<IBxoLog> bxoLogProvider, Provider<EmbState> stateProvider) {
    this.containerProvider = containerProvider;
    this.bxoLogProvider = bxoLogProvider;
    this.stateProvider = stateProvider;
  }

  public static MembersInjector<ButtonAlarmActivity> create(Provider<PausableComponentContainer> containerProvider, Provider<IBxoLog> bxoLogProvider, Provider<EmbState> stateProvider) {
    return new ButtonAlarmActivity_MembersInjector(containerProvider, bxoLogProvider, stateProvider);
  }

  @Override
  public void injectMembers(ButtonAlarmActivity instance) {
    AbstractPagerActivity_MembersInjector.injectContainer(instance, containerProvider.get());
    AbstractPagerActivity_MembersInjector.injectBxoLog(instance, bxoLogProvider.get());
    injectState(instance, stateProvider.get());
  }

  public static void injectState(ButtonAlarmActivity instance, EmbState state) {
    instance.state = state;
  }
}
