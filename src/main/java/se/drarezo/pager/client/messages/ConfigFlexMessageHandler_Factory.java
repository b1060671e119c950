/*
 * Builds ConfigFlexMessageHandler instances for Dagger from six dependency providers. The
 * providers are stored once when the factory is constructed. Each get() call then pulls one value
 * from every provider and passes them to newInstance, which calls the handler's constructor.
 * create() is the static way to wrap the providers. newInstance() lets a caller build a handler
 * straight from values it already has, with no Provider involved.
 */
package se.drarezo.pager.client.messages;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.pager.client.FlexClientProvider;
import se.drarezo.pager.client.PagerStateProvider;
import se.drarezo.pager.client.UserInterfaceUpdater;
import se.drarezo.utils.android.SettingsMonitor;
import se.drarezo.utils.logging.IBxoLog;

public final class ConfigFlexMessageHandler_Factory implements Factory<ConfigFlexMessageHandler> {
  private final Provider<PagerStateProvider> pagerStateProvider;

  private final Provider<UserInterfaceUpdater> uiUpdaterProvider;

  private final Provider<FlexClientProvider> flexClientProvider;

  /**
   * Supplies an Application, which reaches the handler as its context argument.
   */
  private final Provider<Application> contextProvider;

  private final Provider<IBxoLog> logProvider;

  private final Provider<SettingsMonitor> settingsMonitorProvider;

  public ConfigFlexMessageHandler_Factory(
      Provider<PagerStateProvider> pagerStateProvider,
      Provider<UserInterfaceUpdater> uiUpdaterProvider,
      Provider<FlexClientProvider> flexClientProvider,
      Provider<Application> contextProvider,
      Provider<IBxoLog> logProvider,
      Provider<SettingsMonitor> settingsMonitorProvider) {
    this.pagerStateProvider = pagerStateProvider;
    this.uiUpdaterProvider = uiUpdaterProvider;
    this.flexClientProvider = flexClientProvider;
    this.contextProvider = contextProvider;
    this.logProvider = logProvider;
    this.settingsMonitorProvider = settingsMonitorProvider;
  }

  /**
   * Every call asks all six providers again and returns a brand-new handler. Whether the
   * dependencies inside it are shared between handlers depends on how each Provider is bound.
   */
  @Override
  public ConfigFlexMessageHandler get() {
    return newInstance(
        pagerStateProvider.get(),
        uiUpdaterProvider.get(),
        flexClientProvider.get(),
        contextProvider.get(),
        logProvider.get(),
        settingsMonitorProvider.get());
  }

  /**
   * Only stores the providers; no provider is asked for a value until get() runs.
   */
  public static ConfigFlexMessageHandler_Factory create(
      Provider<PagerStateProvider> pagerStateProvider,
      Provider<UserInterfaceUpdater> uiUpdaterProvider,
      Provider<FlexClientProvider> flexClientProvider,
      Provider<Application> contextProvider,
      Provider<IBxoLog> logProvider,
      Provider<SettingsMonitor> settingsMonitorProvider) {
    return new ConfigFlexMessageHandler_Factory(
        pagerStateProvider,
        uiUpdaterProvider,
        flexClientProvider,
        contextProvider,
        logProvider,
        settingsMonitorProvider);
  }

  public static ConfigFlexMessageHandler newInstance(
      PagerStateProvider pagerStateProvider,
      UserInterfaceUpdater uiUpdater,
      FlexClientProvider flexClientProvider,
      Application context,
      IBxoLog log,
      SettingsMonitor settingsMonitor) {
    // Arguments follow the constructor's parameter order. If that constructor changes, this call,
    // get() and the fields above must change with it.
    return new ConfigFlexMessageHandler(
        pagerStateProvider,
        uiUpdater,
        flexClientProvider,
        context,
        log,
        settingsMonitor);
  }
}
