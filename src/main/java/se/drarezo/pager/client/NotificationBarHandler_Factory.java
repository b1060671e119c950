/*
 * Dagger factory for NotificationBarHandler. get resolves the Application and the
 * PagerStateProvider from their providers at call time and constructs a new handler on each call.
 * create wraps the two providers, and newInstance builds a handler directly from resolved values.
 */
package se.drarezo.pager.client;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationBarHandler_Factory implements Factory<NotificationBarHandler> {
  private final Provider<Application> contextProvider;
  private final Provider<PagerStateProvider> pagerStateProvider;

  public NotificationBarHandler_Factory(Provider<Application> contextProvider, Provider<PagerStateProvider> pagerStateProvider) {  
    this.contextProvider = contextProvider;
    this.pagerStateProvider = pagerStateProvider;
  }

  @Override
  public NotificationBarHandler get() {  
    return newInstance(contextProvider.get(), pagerStateProvider.get());
  }

  public static NotificationBarHandler_Factory create(Provider<Application> contextProvider, Provider<PagerStateProvider> pagerStateProvider) {  
    return new NotificationBarHandler_Factory(contextProvider, pagerStateProvider);
  }

  public static NotificationBarHandler newInstance(Application context, PagerStateProvider pagerStateProvider) {
    return new NotificationBarHandler(context, pagerStateProvider);
  }
}
