package se.drarezo.pager.sip;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.drarezo.pager.ui.AbstractPagerActivity_MembersInjector;
import se.drarezo.pager.ui.impl.PausableComponentContainer;
import se.drarezo.utils.logging.IBxoLog;

public final class CallActivity_MembersInjector implements MembersInjector<CallActivity> {
  private final Provider<PausableComponentContainer> containerProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  private final Provider<SipHandler> sipHandlerProvider;

  public CallActivity_MembersInjector(Provider<PausableComponentContainer> containerProvider, Provider<IBxoLog> bxoLogProvider, Provider<SipHandler> sipHandlerProvider) {
    this.containerProvider = containerProvider;
    this.bxoLogProvider = bxoLogProvider;
    this.sipHandlerProvider = sipHandlerProvider;
  }

  public static MembersInjector<CallActivity> create(Provider<PausableComponentContainer> containerProvider, Provider<IBxoLog> bxoLogProvider, Provider<SipHandler> sipHandlerProvider) {
    return new CallActivity_MembersInjector(containerProvider, bxoLogProvider, sipHandlerProvider);
  }

  @Override
  public void injectMembers(CallActivity instance) {
    AbstractPagerActivity_MembersInjector.injectContainer(instance, containerProvider.get());
    AbstractPagerActivity_MembersInjector.injectBxoLog(instance, bxoLogProvider.get());
    injectSipHandler(instance, sipHandlerProvider.get());
  }

  public static void injectSipHandler(CallActivity instance, SipHandler sipHandler) {
    instance.sipHandler = sipHandler;
  }
}
