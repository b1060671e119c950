/*
 * Injection factory for ReconnectFlexMessageHandler that holds two providers, one for the state
 * provider and one for the client provider. get() resolves both and passes them to newInstance,
 * which calls the handler's constructor, so each get() builds a new handler.
 */
package se.drarezo.pager.client.messages;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.pager.client.FlexClientProvider;
import se.drarezo.pager.client.PagerStateProvider;

public final class ReconnectFlexMessageHandler_Factory implements Factory<ReconnectFlexMessageHandler> {
  private final Provider<PagerStateProvider> pagerStateProvider;

  private final Provider<FlexClientProvider> flexClientProvider;

  public ReconnectFlexMessageHandler_Factory(Provider<PagerStateProvider> pagerStateProvider,
      Provider<FlexClientProvider> flexClientProvider) {
    this.pagerStateProvider = pagerStateProvider;
    this.flexClientProvider = flexClientProvider;
  }

  @Override
  public ReconnectFlexMessageHandler get() {
    // The state provider is resolved first, then the client provider, matching the constructor's
    // parameter order.
    return newInstance(pagerStateProvider.get(), flexClientProvider.get());
  }

  public static ReconnectFlexMessageHandler_Factory create(
      Provider<PagerStateProvider> pagerStateProvider, Provider<FlexClientProvider> flexClientProvider) {
    // Only wraps the two providers; nothing is resolved until get().
    return new ReconnectFlexMessageHandler_Factory(pagerStateProvider, flexClientProvider);
  }

  /**
   * Direct construction path for callers that already have both values.
   */
  public static ReconnectFlexMessageHandler newInstance(PagerStateProvider pagerStateProvider,
      FlexClientProvider flexClientProvider) {
    return new ReconnectFlexMessageHandler(pagerStateProvider, flexClientProvider);
  }
}
