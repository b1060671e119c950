/*
 * Builds NotifyFlexMessageHandler objects for dependency injection from five providers, one per
 * constructor argument. create wraps the providers in a factory. Each get() asks every provider
 * for a value and passes the results to newInstance, which calls the handler's constructor.
 */
package se.drarezo.pager.client.messages;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.pager.beacons.BeaconDatabase;
import se.drarezo.pager.client.PagerStateProvider;
import se.drarezo.pager.tags.TagDatabase;
import se.drarezo.utils.logging.IBxoLog;

/**
 * Holds providers, not values, so nothing is resolved until get() is called, and each call
 * resolves them again.
 */
public final class NotifyFlexMessageHandler_Factory implements Factory<NotifyFlexMessageHandler> {
  private final Provider<PagerStateProvider> pagerStateProvider;

  private final Provider<TagDatabase> tagDatabaseProvider;

  private final Provider<BeaconDatabase> beaconDatabaseProvider;

  private final Provider<Application> contextProvider;

  private final Provider<IBxoLog> logProvider;

  public NotifyFlexMessageHandler_Factory(Provider<PagerStateProvider> pagerStateProvider,
      Provider<TagDatabase> tagDatabaseProvider, Provider<BeaconDatabase> beaconDatabaseProvider,
      Provider<Application> contextProvider, Provider<IBxoLog> logProvider) {
    this.pagerStateProvider = pagerStateProvider;
    this.tagDatabaseProvider = tagDatabaseProvider;
    this.beaconDatabaseProvider = beaconDatabaseProvider;
    this.contextProvider = contextProvider;
    this.logProvider = logProvider;
  }

  @Override
  public NotifyFlexMessageHandler get() {
    // Providers are queried in constructor order: state provider, tag database, beacon database,
    // application, log. If one throws, no handler is built. Every call returns a new handler;
    // whether the arguments are shared depends on the providers.
    return newInstance(
        pagerStateProvider.get(),
        tagDatabaseProvider.get(),
        beaconDatabaseProvider.get(),
        contextProvider.get(),
        logProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor; the argument order must match the
   * constructor's, because all five are passed through by position.
   */
  public static NotifyFlexMessageHandler_Factory create(
      Provider<PagerStateProvider> pagerStateProvider,
      Provider<TagDatabase> tagDatabaseProvider,
      Provider<BeaconDatabase> beaconDatabaseProvider,
      Provider<Application> contextProvider,
      Provider<IBxoLog> logProvider) {
    return new NotifyFlexMessageHandler_Factory(
        pagerStateProvider, tagDatabaseProvider, beaconDatabaseProvider, contextProvider, logProvider);
  }

  /**
   * Lets a caller that already holds the five values build a handler without providers; the
   * arguments go to the handler's constructor in the same order.
   */
  public static NotifyFlexMessageHandler newInstance(PagerStateProvider pagerStateProvider,
      TagDatabase tagDatabase, BeaconDatabase beaconDatabase, Application context, IBxoLog log) {
    return new NotifyFlexMessageHandler(
        pagerStateProvider, tagDatabase, beaconDatabase, context, log);
  }
}
