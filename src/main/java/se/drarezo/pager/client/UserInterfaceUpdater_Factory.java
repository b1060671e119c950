/*
 * Lets Dagger build UserInterfaceUpdater: get() takes one Application and one PagerStateProvider
 * from the stored providers and passes them to newInstance, which calls the constructor; create()
 * is a static form of the constructor.
 */
package se.drarezo.pager.client;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserInterfaceUpdater_Factory implements Factory<UserInterfaceUpdater> {
  private final Provider<Application> contextProvider;

  private final Provider<PagerStateProvider> pagerStateProvider;

  public UserInterfaceUpdater_Factory(Provider<Application> contextProvider,
      Provider<PagerStateProvider> pagerStateProvider) {
    this.contextProvider = contextProvider;
    this.pagerStateProvider = pagerStateProvider;
  }

  @Override
  public UserInterfaceUpdater get() {
    // Each call builds a new updater; because this factory keeps no instance, any reuse allowed by
    // @Reusable has to come from whatever holds the factory.
    return newInstance(contextProvider.get(), pagerStateProvider.get());
  }

  public static UserInterfaceUpdater_Factory create(Provider<Application> contextProvider,
      Provider<PagerStateProvider> pagerStateProvider) {
    return new UserInterfaceUpdater_Factory(contextProvider, pagerStateProvider);
  }

  public static UserInterfaceUpdater newInstance(Application context,
      PagerStateProvider pagerStateProvider) {
    return new UserInterfaceUpdater(context, pagerStateProvider);
  }
}
