/*
 * Injection factory for RpcReplyFlexMessageHandler built from a state provider and an application
 * provider. get() resolves both and passes them to newInstance, which calls the constructor, so
 * each handler built this way does its own broadcast manager lookup.
 */
package se.drarezo.pager.client.messages;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.pager.client.PagerStateProvider;

public final class RpcReplyFlexMessageHandler_Factory implements Factory<RpcReplyFlexMessageHandler> {
  private final Provider<PagerStateProvider> pagerStateProvider;

  private final Provider<Application> contextProvider;

  public RpcReplyFlexMessageHandler_Factory(Provider<PagerStateProvider> pagerStateProvider,
      Provider<Application> contextProvider) {
    this.pagerStateProvider = pagerStateProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public RpcReplyFlexMessageHandler get() {
    // The providers are resolved in constructor order, state provider first and application
    // second.
    return newInstance(pagerStateProvider.get(), contextProvider.get());
  }

  public static RpcReplyFlexMessageHandler_Factory create(
      Provider<PagerStateProvider> pagerStateProvider, Provider<Application> contextProvider) {
    // Stores the providers without calling them.
    return new RpcReplyFlexMessageHandler_Factory(pagerStateProvider, contextProvider);
  }

  /**
   * Builds a handler directly from values, bypassing the providers.
   */
  public static RpcReplyFlexMessageHandler newInstance(PagerStateProvider pagerStateProvider,
      Application context) {
    return new RpcReplyFlexMessageHandler(pagerStateProvider, context);
  }
}
