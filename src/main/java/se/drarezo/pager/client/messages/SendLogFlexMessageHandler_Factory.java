/*
 * Injection factory that builds SendLogFlexMessageHandler from four providers, covering the state
 * provider, client provider, log and application. create only wraps the providers. get() resolves
 * them and passes the values to newInstance, which calls the handler's constructor.
 */
package se.drarezo.pager.client.messages;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.pager.client.FlexClientProvider;
import se.drarezo.pager.client.PagerStateProvider;
import se.drarezo.utils.logging.IBxoLog;

/**
 * Supplies SendLogFlexMessageHandler instances. All four providers are resolved on each get(), so
 * every call yields a new handler.
 */
public final class SendLogFlexMessageHandler_Factory implements Factory<SendLogFlexMessageHandler> {
  /**
   * Each provider field matches one constructor parameter, and the fields are never reassigned
   * after construction.
   */
  private final Provider<PagerStateProvider> pagerStateProvider;

  private final Provider<FlexClientProvider> flexClientProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  private final Provider<Application> contextProvider;

  public SendLogFlexMessageHandler_Factory(Provider<PagerStateProvider> pagerStateProvider,
      Provider<FlexClientProvider> flexClientProvider, Provider<IBxoLog> bxoLogProvider,
      Provider<Application> contextProvider) {
    this.pagerStateProvider = pagerStateProvider;
    this.flexClientProvider = flexClientProvider;
    this.bxoLogProvider = bxoLogProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public SendLogFlexMessageHandler get() {
    // The values are resolved in constructor order: state, client provider, log, then application.
    // If one provider throws, no handler is built.
    return newInstance(pagerStateProvider.get(), flexClientProvider.get(), bxoLogProvider.get(), contextProvider.get());
  }

  public static SendLogFlexMessageHandler_Factory create(
      Provider<PagerStateProvider> pagerStateProvider,
      Provider<FlexClientProvider> flexClientProvider,
      Provider<IBxoLog> bxoLogProvider, Provider<Application> contextProvider) {
    // Same as the constructor, given as a static method; no provider is called yet.
    return new SendLogFlexMessageHandler_Factory(
        pagerStateProvider, flexClientProvider, bxoLogProvider, contextProvider);
  }

  public static SendLogFlexMessageHandler newInstance(PagerStateProvider pagerStateProvider,
      FlexClientProvider flexClientProvider, IBxoLog bxoLog, Application context) {
    // Builds a handler straight from values for callers that skip injection; the parameter order
    // is the same as the constructor's.
    return new SendLogFlexMessageHandler(pagerStateProvider, flexClientProvider, bxoLog, context);
  }
}
