/*
 * Fills the six @Inject fields of LocalAlarmService from Providers stored when this injector is
 * built. injectMembers asks each Provider once and passes the value to a static setter that
 * assigns the field. LocalAlarmService requests injection through its component at the start of
 * each onHandleIntent.
 */
package se.drarezo.pager.client;

import android.app.Application;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.drarezo.pager.notifier.EventNotifier;
import se.drarezo.utils.logging.IBxoLog;

public final class LocalAlarmService_MembersInjector implements MembersInjector<LocalAlarmService> {
  private final Provider<Application> contextProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  private final Provider<EventNotifier> notifierProvider;

  /**
   * Despite its name, this holds a Provider of PagerStateProvider; it is used by
   * injectPagerStateProvider.
   */
  private final Provider<PagerStateProvider> pagerStateProvider;

  private final Provider<UserInterfaceUpdater> uiUpdaterProvider;

  private final Provider<AlarmListPopupHandler> popupHandlerProvider;

  public LocalAlarmService_MembersInjector(Provider<Application> contextProvider,
      Provider<IBxoLog> bxoLogProvider, Provider<EventNotifier> notifierProvider,
      Provider<PagerStateProvider> pagerStateProvider, Provider<UserInterfaceUpdater> uiUpdaterProvider,
      Provider<AlarmListPopupHandler> popupHandlerProvider) {
    this.contextProvider = contextProvider;
    this.bxoLogProvider = bxoLogProvider;
    this.notifierProvider = notifierProvider;
    this.pagerStateProvider = pagerStateProvider;
    this.uiUpdaterProvider = uiUpdaterProvider;
    this.popupHandlerProvider = popupHandlerProvider;
  }

  public static MembersInjector<LocalAlarmService> create(Provider<Application> contextProvider,
      Provider<IBxoLog> bxoLogProvider, Provider<EventNotifier> notifierProvider,
      Provider<PagerStateProvider> pagerStateProvider, Provider<UserInterfaceUpdater> uiUpdaterProvider,
      Provider<AlarmListPopupHandler> popupHandlerProvider) {
    return new LocalAlarmService_MembersInjector(contextProvider, bxoLogProvider, notifierProvider, pagerStateProvider, uiUpdaterProvider, popupHandlerProvider);
  }

  /**
   * Providers are asked in field order, with no null checks. A get that throws leaves the earlier
   * fields set and the rest unchanged.
   */
  @Override
  public void injectMembers(LocalAlarmService instance) {
    injectContext(instance, contextProvider.get());
    injectBxoLog(instance, bxoLogProvider.get());
    injectNotifier(instance, notifierProvider.get());
    injectPagerStateProvider(instance, pagerStateProvider.get());
    injectUiUpdater(instance, uiUpdaterProvider.get());
    injectPopupHandler(instance, popupHandlerProvider.get());
  }

  /**
   * The setters write package-visible fields directly, so they work only from within this package;
   * each can also be called alone to set one field.
   */
  public static void injectContext(LocalAlarmService instance, Application context) {
    instance.context = context;
  }

  public static void injectBxoLog(LocalAlarmService instance, IBxoLog bxoLog) {
    instance.bxoLog = bxoLog;
  }

  public static void injectNotifier(LocalAlarmService instance, EventNotifier notifier) {
    instance.notifier = notifier;
  }

  public static void injectPagerStateProvider(LocalAlarmService instance,
      PagerStateProvider pagerStateProvider) {
    instance.pagerStateProvider = pagerStateProvider;
  }

  public static void injectUiUpdater(LocalAlarmService instance, UserInterfaceUpdater uiUpdater) {
    instance.uiUpdater = uiUpdater;
  }

  public static void injectPopupHandler(LocalAlarmService instance,
      AlarmListPopupHandler popupHandler) {
    instance.popupHandler = popupHandler;
  }
}
