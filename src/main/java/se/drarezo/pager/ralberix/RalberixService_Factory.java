package se.drarezo.pager.ralberix;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.utils.android.SettingsMonitor;
import se.drarezo.utils.logging.IBxoLog;

/**
 * Each get() builds a new RalberixService from the three providers. Nothing is cached here, so any
 * reuse has to come from whatever wraps this factory.
 */
public final class RalberixService_Factory implements Factory<RalberixService> {
  private final Provider<IBxoLog> logProvider;

  private final Provider<Application> contextProvider;

  private final Provider<SettingsMonitor> settingsMonitorProvider;

  public RalberixService_Factory(Provider<IBxoLog> logProvider,
      Provider<Application> contextProvider, Provider<SettingsMonitor> settingsMonitorProvider) {
    this.logProvider = logProvider;
    this.contextProvider = contextProvider;
    this.settingsMonitorProvider = settingsMonitorProvider;
  }

  @Override
  public RalberixService get() {
    return newInstance(logProvider.get(), contextProvider.get(), settingsMonitorProvider.get());
  }

  public static RalberixService_Factory create(Provider<IBxoLog> logProvider,
      Provider<Application> contextProvider, Provider<SettingsMonitor> settingsMonitorProvider) {
    return new RalberixService_Factory(logProvider, contextProvider, settingsMonitorProvider);
  }

  /**
   * Builds the service from already resolved dependencies, passed in the same order as the
   * RalberixService constructor.
   */
  public static RalberixService newInstance(IBxoLog log, Application context,
      SettingsMonitor settingsMonitor) {
    return new RalberixService(log, context, settingsMonitor);
  }
}
