/*
 * Builds AlarmNotificationService objects for Dagger from four providers: the Application, a
 * PagerStateProvider, a NotificationBarHandler and a SettingsMonitor. create() and the constructor
 * only store the providers. get() resolves them and passes the values to newInstance(), which
 * calls the service constructor directly.
 */
package se.drarezo.pager.client;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.utils.android.SettingsMonitor;

public final class AlarmNotificationService_Factory implements Factory<AlarmNotificationService> {
  private final Provider<Application> contextProvider;

  /**
   * This is a Provider of PagerStateProvider, so calling get() on it yields the PagerStateProvider
   * that the service receives as pagerState.
   */
  private final Provider<PagerStateProvider> pagerStateProvider;

  private final Provider<NotificationBarHandler> notificationBarHandlerProvider;

  private final Provider<SettingsMonitor> settingsMonitorProvider;

  public AlarmNotificationService_Factory(Provider<Application> contextProvider,
      Provider<PagerStateProvider> pagerStateProvider,
      Provider<NotificationBarHandler> notificationBarHandlerProvider,
      Provider<SettingsMonitor> settingsMonitorProvider) {
    this.contextProvider = contextProvider;
    this.pagerStateProvider = pagerStateProvider;
    this.notificationBarHandlerProvider = notificationBarHandlerProvider;
    this.settingsMonitorProvider = settingsMonitorProvider;
  }

  @Override
  public AlarmNotificationService get() {
    // The argument order must match newInstance and the service constructor. Each call resolves
    // every provider again and returns a new service object.
    return newInstance(contextProvider.get(), pagerStateProvider.get(), notificationBarHandlerProvider.get(), settingsMonitorProvider.get());
  }

  public static AlarmNotificationService_Factory create(
      Provider<Application> contextProvider, Provider<PagerStateProvider> pagerStateProvider,
      Provider<NotificationBarHandler> notificationBarHandlerProvider,
      Provider<SettingsMonitor> settingsMonitorProvider) {
    return new AlarmNotificationService_Factory(contextProvider, pagerStateProvider, notificationBarHandlerProvider, settingsMonitorProvider);
  }

  /**
   * Lets a caller that already holds the four dependencies build the service without going through
   * providers.
   */
  public static AlarmNotificationService newInstance(Application context,
      PagerStateProvider pagerState, NotificationBarHandler notificationBarHandler,
      SettingsMonitor settingsMonitor) {
    return new AlarmNotificationService(context, pagerState, notificationBarHandler, settingsMonitor);
  }
}
