/*
 * Builds DisplayAddFlexMessageHandler instances for Dagger from seven dependency providers held in
 * final fields. get() asks each provider for a value in constructor order and hands the values to
 * newInstance, which calls the handler's constructor. create() is the static way to wrap the
 * providers without resolving anything. newInstance() builds a handler directly from values the
 * caller already holds.
 */
package se.drarezo.pager.client.messages;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.pager.client.AlarmListPopupHandler;
import se.drarezo.pager.client.DataModelMapper;
import se.drarezo.pager.client.PagerBroadcaster;
import se.drarezo.pager.client.PagerStateProvider;
import se.drarezo.pager.client.UserInterfaceUpdater;
import se.drarezo.pager.notifier.EventNotifier;
import se.drarezo.utils.logging.IBxoLog;

/**
 * Keeps no state besides the seven providers, so one factory can be reused for any number of
 * handlers.
 */
public final class DisplayAddFlexMessageHandler_Factory implements Factory<DisplayAddFlexMessageHandler> {
  private final Provider<PagerStateProvider> pagerStateProvider;

  private final Provider<UserInterfaceUpdater> uiUpdaterProvider;

  private final Provider<EventNotifier> notifierProvider;

  private final Provider<AlarmListPopupHandler> popupHandlerProvider;

  private final Provider<PagerBroadcaster> broadcasterProvider;

  private final Provider<IBxoLog> logProvider;

  /**
   * Supplies the mapper the handler uses to turn a display-add message into a DisplayItemModel.
   */
  private final Provider<DataModelMapper> dataModelMapperProvider;

  public DisplayAddFlexMessageHandler_Factory(
      Provider<PagerStateProvider> pagerStateProvider,
      Provider<UserInterfaceUpdater> uiUpdaterProvider,
      Provider<EventNotifier> notifierProvider,
      Provider<AlarmListPopupHandler> popupHandlerProvider,
      Provider<PagerBroadcaster> broadcasterProvider,
      Provider<IBxoLog> logProvider,
      Provider<DataModelMapper> dataModelMapperProvider) {
    this.pagerStateProvider = pagerStateProvider;
    this.uiUpdaterProvider = uiUpdaterProvider;
    this.notifierProvider = notifierProvider;
    this.popupHandlerProvider = popupHandlerProvider;
    this.broadcasterProvider = broadcasterProvider;
    this.logProvider = logProvider;
    this.dataModelMapperProvider = dataModelMapperProvider;
  }

  /**
   * Each call asks all seven providers again and builds a new handler. A provider that throws
   * stops the build, and no handler is returned.
   */
  @Override
  public DisplayAddFlexMessageHandler get() {
    return newInstance(
        pagerStateProvider.get(),
        uiUpdaterProvider.get(),
        notifierProvider.get(),
        popupHandlerProvider.get(),
        broadcasterProvider.get(),
        logProvider.get(),
        dataModelMapperProvider.get());
  }

  /**
   * Only stores the providers; nothing is resolved until get() is called.
   */
  public static DisplayAddFlexMessageHandler_Factory create(
      Provider<PagerStateProvider> pagerStateProvider,
      Provider<UserInterfaceUpdater> uiUpdaterProvider,
      Provider<EventNotifier> notifierProvider,
      Provider<AlarmListPopupHandler> popupHandlerProvider,
      Provider<PagerBroadcaster> broadcasterProvider,
      Provider<IBxoLog> logProvider,
      Provider<DataModelMapper> dataModelMapperProvider) {
    return new DisplayAddFlexMessageHandler_Factory(
        pagerStateProvider,
        uiUpdaterProvider,
        notifierProvider,
        popupHandlerProvider,
        broadcasterProvider,
        logProvider,
        dataModelMapperProvider);
  }

  public static DisplayAddFlexMessageHandler newInstance(
      PagerStateProvider pagerStateProvider,
      UserInterfaceUpdater uiUpdater,
      EventNotifier notifier,
      AlarmListPopupHandler popupHandler,
      PagerBroadcaster broadcaster,
      IBxoLog log,
      DataModelMapper dataModelMapper) {
    // Values must stay in the constructor's order, because several neighbours are unrelated types.
    // If that constructor changes, this call, get() and the fields must change together.
    return new DisplayAddFlexMessageHandler(
        pagerStateProvider,
        uiUpdater,
        notifier,
        popupHandler,
        broadcaster,
        log,
        dataModelMapper);
  }
}
