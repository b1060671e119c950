/*
 * Implements Dagger's MembersInjector for ScheduleVisitActivity. injectMembers takes one object
 * from each of three Providers and assigns it directly to the activity's package-private @Inject
 * fields rpcClient, scheduleStore and popupHandler. The static inject methods perform the
 * individual assignments and can also be called on their own. The activity triggers this through
 * its application component in onCreate, so the fields are set before loadActions and onStart read
 * them.
 */
package se.drarezo.pager.ui.impl;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.drarezo.pager.client.AlarmListPopupHandler;
import se.drarezo.pager.client.RpcClient;
import se.drarezo.pager.schedule.ScheduleStore;

public final class ScheduleVisitActivity_MembersInjector implements MembersInjector<ScheduleVisitActivity> {
  private final Provider<RpcClient> rpcClientProvider;

  private final Provider<ScheduleStore> scheduleStoreProvider;

  private final Provider<AlarmListPopupHandler> popupHandlerProvider;

  public ScheduleVisitActivity_MembersInjector(Provider<RpcClient> rpcClientProvider,
      Provider<ScheduleStore> scheduleStoreProvider,
      Provider<AlarmListPopupHandler> popupHandlerProvider) {
    this.rpcClientProvider = rpcClientProvider;
    this.scheduleStoreProvider = scheduleStoreProvider;
    this.popupHandlerProvider = popupHandlerProvider;
  }

  public static MembersInjector<ScheduleVisitActivity> create(
      Provider<RpcClient> rpcClientProvider, Provider<ScheduleStore> scheduleStoreProvider,
      Provider<AlarmListPopupHandler> popupHandlerProvider) {
    return new ScheduleVisitActivity_MembersInjector(
        rpcClientProvider, scheduleStoreProvider, popupHandlerProvider);
  }

  @Override
  public void injectMembers(ScheduleVisitActivity instance) {
    // Each Provider's get is called once per injection. Whether activities share an object or get
    // a fresh one depends on how that provider is bound.
    injectRpcClient(instance, rpcClientProvider.get());
    injectScheduleStore(instance, scheduleStoreProvider.get());
    injectPopupHandler(instance, popupHandlerProvider.get());
  }

  public static void injectRpcClient(ScheduleVisitActivity instance, RpcClient rpcClient) {
    instance.rpcClient = rpcClient;
  }

  public static void injectScheduleStore(ScheduleVisitActivity instance,
      ScheduleStore scheduleStore) {
    instance.scheduleStore = scheduleStore;
  }

  public static void injectPopupHandler(ScheduleVisitActivity instance,
      AlarmListPopupHandler popupHandler) {
    instance.popupHandler = popupHandler;
  }
}
