/*
 * Builds DisplayClearFlexMessageHandler instances for Dagger from four dependency providers held
 * in final fields. get() asks each provider for a value and passes the values to newInstance,
 * which calls the handler's constructor in the same order. create() wraps the providers without
 * resolving any of them. newInstance() builds a handler from values the caller already has.
 */
package se.drarezo.pager.client.messages;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.pager.client.PagerStateProvider;
import se.drarezo.pager.client.UserInterfaceUpdater;
import se.drarezo.pager.notifier.EventNotifier;
import se.drarezo.utils.logging.IBxoLog;

public final class DisplayClearFlexMessageHandler_Factory implements Factory<DisplayClearFlexMessageHandler> {
  private final Provider<PagerStateProvider> pagerStateProvider;

  private final Provider<UserInterfaceUpdater> uiUpdaterProvider;

  private final Provider<EventNotifier> notifierProvider;

  private final Provider<IBxoLog> logProvider;

  public DisplayClearFlexMessageHandler_Factory(
      Provider<PagerStateProvider> pagerStateProvider,
      Provider<UserInterfaceUpdater> uiUpdaterProvider,
      Provider<EventNotifier> notifierProvider,
      Provider<IBxoLog> logProvider) {
    this.pagerStateProvider = pagerStateProvider;
    this.uiUpdaterProvider = uiUpdaterProvider;
    this.notifierProvider = notifierProvider;
    this.logProvider = logProvider;
  }

  /**
   * Each call asks all four providers again and returns a new handler; if a provider throws, no
   * handler is built.
   */
  @Override
  public DisplayClearFlexMessageHandler get() {
    return newInstance(
        pagerStateProvider.get(),
        uiUpdaterProvider.get(),
        notifierProvider.get(),
        logProvider.get());
  }

  /**
   * Only stores the providers; none is asked for a value until get() runs.
   */
  public static DisplayClearFlexMessageHandler_Factory create(
      Provider<PagerStateProvider> pagerStateProvider,
      Provider<UserInterfaceUpdater> uiUpdaterProvider,
      Provider<EventNotifier> notifierProvider,
      Provider<IBxoLog> logProvider) {
    return new DisplayClearFlexMessageHandler_Factory(
        pagerStateProvider,
        uiUpdaterProvider,
        notifierProvider,
        logProvider);
  }

  public static DisplayClearFlexMessageHandler newInstance(
      PagerStateProvider pagerStateProvider,
      UserInterfaceUpdater uiUpdater,
      EventNotifier notifier,
      IBxoLog log) {
    // Arguments follow the handler constructor's parameter order. If that constructor changes,
    // this call, get() and the fields must all change together.
    return new DisplayClearFlexMessageHandler(
        pagerStateProvider,
        uiUpdater,
        notifier,
        log);
  }
}
