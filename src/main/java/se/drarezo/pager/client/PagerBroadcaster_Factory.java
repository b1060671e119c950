/*
 * Dagger factory for PagerBroadcaster: get pulls the Application from the stored provider and
 * passes it to newInstance, which calls the injectable constructor, so each get call yields a new
 * object.
 */
package se.drarezo.pager.client;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PagerBroadcaster_Factory implements Factory<PagerBroadcaster> {
  private final Provider<Application> contextProvider;

  public PagerBroadcaster_Factory(Provider<Application> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PagerBroadcaster get() {
    return newInstance(contextProvider.get());
  }

  public static PagerBroadcaster_Factory create(Provider<Application> contextProvider) {
    return new PagerBroadcaster_Factory(contextProvider);
  }

  public static PagerBroadcaster newInstance(Application context) {
    return new PagerBroadcaster(context);
  }
}
