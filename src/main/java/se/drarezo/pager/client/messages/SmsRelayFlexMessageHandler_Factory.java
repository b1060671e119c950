/*
 * Injection factory for SmsRelayFlexMessageHandler built from three providers. get() resolves them
 * and passes the values to newInstance, which calls the constructor. Each new handler registers
 * its own pair of broadcast receivers on the application, so every get() adds two receivers.
 */
package se.drarezo.pager.client.messages;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.pager.client.FlexClientProvider;
import se.drarezo.pager.client.PagerStateProvider;

public final class SmsRelayFlexMessageHandler_Factory implements Factory<SmsRelayFlexMessageHandler> {
  /**
   * The providers are stored unresolved; resolving happens in get().
   */
  private final Provider<PagerStateProvider> pagerStateProvider;

  private final Provider<FlexClientProvider> flexClientProvider;

  private final Provider<Application> contextProvider;

  public SmsRelayFlexMessageHandler_Factory(Provider<PagerStateProvider> pagerStateProvider,
      Provider<FlexClientProvider> flexClientProvider, Provider<Application> contextProvider) {
    this.pagerStateProvider = pagerStateProvider;
    this.flexClientProvider = flexClientProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public SmsRelayFlexMessageHandler get() {
    // The values are resolved in constructor order: state, client provider, application. Building
    // the handler also registers its receivers at that point.
    return newInstance(pagerStateProvider.get(), flexClientProvider.get(), contextProvider.get());
  }

  public static SmsRelayFlexMessageHandler_Factory create(
      Provider<PagerStateProvider> pagerStateProvider,
      Provider<FlexClientProvider> flexClientProvider,
      Provider<Application> contextProvider) {
    // Only wraps the providers. No handler is built and no receiver is registered until get().
    return new SmsRelayFlexMessageHandler_Factory(
        pagerStateProvider, flexClientProvider, contextProvider);
  }

  public static SmsRelayFlexMessageHandler newInstance(PagerStateProvider pagerStateProvider,
      FlexClientProvider flexClientProvider, Application context) {
    // Direct construction path; it has the same receiver-registering side effect as get().
    return new SmsRelayFlexMessageHandler(pagerStateProvider, flexClientProvider, context);
  }
}
