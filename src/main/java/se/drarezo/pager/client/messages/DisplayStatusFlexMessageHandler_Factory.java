/*
 * Builds DisplayStatusFlexMessageHandler instances for Dagger from three dependency providers held
 * in final fields. get() asks each provider for a value and passes the values to newInstance,
 * which calls the handler's constructor in the same order. create() wraps the providers without
 * resolving them. newInstance() builds a handler from values the caller already has.
 */
package se.drarezo.pager.client.messages;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.pager.client.PagerStateProvider;
import se.drarezo.pager.client.UserInterfaceUpdater;
import se.drarezo.utils.logging.IBxoLog;

public final class DisplayStatusFlexMessageHandler_Factory implements Factory<DisplayStatusFlexMessageHandler> {
  private final Provider<PagerStateProvider> pagerStateProvider;

  private final Provider<UserInterfaceUpdater> uiUpdaterProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  public DisplayStatusFlexMessageHandler_Factory(
      Provider<PagerStateProvider> pagerStateProvider,
      Provider<UserInterfaceUpdater> uiUpdaterProvider,
      Provider<IBxoLog> bxoLogProvider) {
    this.pagerStateProvider = pagerStateProvider;
    this.uiUpdaterProvider = uiUpdaterProvider;
    this.bxoLogProvider = bxoLogProvider;
  }

  /**
   * Each call asks all three providers again and returns a new handler.
   */
  @Override
  public DisplayStatusFlexMessageHandler get() {
    return newInstance(
        pagerStateProvider.get(),
        uiUpdaterProvider.get(),
        bxoLogProvider.get());
  }

  public static DisplayStatusFlexMessageHandler_Factory create(
      Provider<PagerStateProvider> pagerStateProvider,
      Provider<UserInterfaceUpdater> uiUpdaterProvider,
      Provider<IBxoLog> bxoLogProvider) {
    return new DisplayStatusFlexMessageHandler_Factory(
        pagerStateProvider,
        uiUpdaterProvider,
        bxoLogProvider);
  }

  public static DisplayStatusFlexMessageHandler newInstance(
      PagerStateProvider pagerStateProvider,
      UserInterfaceUpdater uiUpdater,
      IBxoLog bxoLog) {
    // Arguments follow the constructor's order. If that constructor changes, this call, get() and
    // the fields must change with it.
    return new DisplayStatusFlexMessageHandler(
        pagerStateProvider,
        uiUpdater,
        bxoLog);
  }
}
