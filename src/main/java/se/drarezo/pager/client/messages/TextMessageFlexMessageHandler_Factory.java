/*
 * Injection factory for TextMessageFlexMessageHandler built from three providers: state provider,
 * notification bar handler and UI updater. create wraps the providers, and get() resolves them and
 * passes the values to newInstance, which calls the constructor. Each get() builds a new handler,
 * but whether the notification and UI objects are shared depends on their providers.
 */
package se.drarezo.pager.client.messages;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.pager.client.NotificationBarHandler;
import se.drarezo.pager.client.PagerStateProvider;
import se.drarezo.pager.client.UserInterfaceUpdater;

public final class TextMessageFlexMessageHandler_Factory implements Factory<TextMessageFlexMessageHandler> {
  /**
   * Provider fields are final and are resolved only inside get(), never in this constructor.
   */
  private final Provider<PagerStateProvider> pagerStateProvider;

  private final Provider<NotificationBarHandler> notificationBarHandlerProvider;

  private final Provider<UserInterfaceUpdater> uiUpdaterProvider;

  public TextMessageFlexMessageHandler_Factory(Provider<PagerStateProvider> pagerStateProvider,
      Provider<NotificationBarHandler> notificationBarHandlerProvider,
      Provider<UserInterfaceUpdater> uiUpdaterProvider) {
    this.pagerStateProvider = pagerStateProvider;
    this.notificationBarHandlerProvider = notificationBarHandlerProvider;
    this.uiUpdaterProvider = uiUpdaterProvider;
  }

  @Override
  public TextMessageFlexMessageHandler get() {
    // Resolved in constructor order: state provider, notification bar handler, UI updater. If one
    // throws, no handler is built.
    return newInstance(
        pagerStateProvider.get(), notificationBarHandlerProvider.get(), uiUpdaterProvider.get());
  }

  public static TextMessageFlexMessageHandler_Factory create(
      Provider<PagerStateProvider> pagerStateProvider,
      Provider<NotificationBarHandler> notificationBarHandlerProvider,
      Provider<UserInterfaceUpdater> uiUpdaterProvider) {
    // Static equivalent of the constructor; the providers are passed through by position.
    return new TextMessageFlexMessageHandler_Factory(
        pagerStateProvider, notificationBarHandlerProvider, uiUpdaterProvider);
  }

  /**
   * For callers that already have the three values; no provider is involved.
   */
  public static TextMessageFlexMessageHandler newInstance(PagerStateProvider pagerStateProvider,
      NotificationBarHandler notificationBarHandler, UserInterfaceUpdater uiUpdater) {
    return new TextMessageFlexMessageHandler(
        pagerStateProvider, notificationBarHandler, uiUpdater);
  }
}
