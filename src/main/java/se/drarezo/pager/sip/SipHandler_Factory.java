package se.drarezo.pager.sip;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.pager.client.ApplicationActivityContext;
import se.drarezo.pager.client.NotificationBarHandler;
import se.drarezo.utils.android.PrefsMonitor;
import se.drarezo.utils.logging.IBxoLog;

public final class SipHandler_Factory implements Factory<SipHandler> {
  private final Provider<IBxoLog> logProvider;

  private final Provider<Application> contextProvider;

  private final Provider<NotificationBarHandler> notificationBarHandlerProvider;

  private final Provider<PrefsMonitor> prefsMonitorProvider;

  private final Provider<ApplicationActivityContext> applicationActivityContextProvider;

  public SipHandler_Factory(Provider<IBxoLog> logProvider, Provider<Application> contextProvider,
      Provider<NotificationBarHandler> notificationBarHandlerProvider,
      Provider<PrefsMonitor> prefsMonitorProvider,
      Provider<ApplicationActivityContext> applicationActivityContextProvider) {
    this.logProvider = logProvider;
    this.contextProvider = contextProvider;
    this.notificationBarHandlerProvider = notificationBarHandlerProvider;
    this.prefsMonitorProvider = prefsMonitorProvider;
    this.applicationActivityContextProvider = applicationActivityContextProvider;
  }

  @Override
  public SipHandler get() {
    return newInstance(logProvider.get(), contextProvider.get(), notificationBarHandlerProvider.get(), prefsMonitorProvider.get(), applicationActivityContextProvider.get());
  }

  public static SipHandler_Factory create(Provider<IBxoLog> logProvider,
      Provider<Application> contextProvider,
      Provider<NotificationBarHandler> notificationBarHandlerProvider,
      Provider<PrefsMonitor> prefsMonitorProvider,
      Provider<ApplicationActivityContext> applicationActivityContextProvider) {
    return new SipHandler_Factory(logProvider, contextProvider, notificationBarHandlerProvider, prefsMonitorProvider, applicationActivityContextProvider);
  }

  public static SipHandler newInstance(IBxoLog log, Application context,
      NotificationBarHandler notificationBarHandler, PrefsMonitor prefsMonitor,
      ApplicationActivityContext applicationActivityContext) {
    return new SipHandler(log, context, notificationBarHandler, prefsMonitor, applicationActivityContext);
  }
}
