/*
 * Builds DisplayDeleteFlexMessageHandler instances for Dagger from four dependency providers held
 * in final fields. get() asks each provider for one value and passes the values to newInstance,
 * which calls the handler's constructor in the same order. create() wraps the providers without
 * resolving any of them. newInstance() builds a handler directly from values the caller already
 * holds.
 */
package se.drarezo.pager.client.messages;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.pager.client.PagerStateProvider;
import se.drarezo.pager.client.UserInterfaceUpdater;
import se.drarezo.pager.notifier.EventNotifier;
import se.drarezo.utils.logging.IBxoLog;

public final class DisplayDeleteFlexMessageHandler_Factory implements Factory<DisplayDeleteFlexMessageHandler> {
  private final Provider<PagerStateProvider> pagerStateProvider;

  private final Provider<UserInterfaceUpdater> uiUpdaterProvider;

  private final Provider<EventNotifier> notifierProvider;

  private final Provider<IBxoLog> logProvider;

  public DisplayDeleteFlexMessageHandler_Factory(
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
   * Each call asks all four providers again and returns a new handler; a provider that throws
   * stops the build.
   */
  @Override
  public DisplayDeleteFlexMessageHandler get() {
    return newInstance(
        pagerStateProvider.get(),
        uiUpdaterProvider.get(),
        notifierProvider.get(),
        logProvider.get());
  }

  /**
   * Only stores the providers; nothing is resolved until get() is called.
   */
  public static DisplayDeleteFlexMessageHandler_Factory create(
      Provider<PagerStateProvider> pagerStateProvider,
      Provider<UserInterfaceUpdater> uiUpdaterProvider,
      Provider<EventNotifier> notifierProvider,
      Provider<IBxoLog> logProvider) {
    return new DisplayDeleteFlexMessageHandler_Factory(
        pagerStateProvider,
        uiUpdaterProvider,
        notifierProvider,
        logProvider);
  }

  public static DisplayDeleteFlexMessageHandler newInstance(
      PagerStateProvider pagerStateProvider,
      UserInterfaceUpdater uiUpdater,
      EventNotifier notifier,
      IBxoLog log) {
    // Arguments follow the handler constructor's parameter order. If that constructor changes,
    // this call, get() and the fields must change together.
    return new DisplayDeleteFlexMessageHandler(
        pagerStateProvider,
        uiUpdater,
        notifier,
        log);
  }
}
