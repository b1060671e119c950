/*
 * Builds FlexClientProvider objects from eight dependencies, each fetched from its own Provider.
 * get pulls all eight Providers at the moment it is called and passes the results to newInstance,
 * which calls the constructor. Nothing is cached, so each get returns a new FlexClientProvider.
 * create and newInstance are static shortcuts: create wraps Providers into a factory, and
 * newInstance skips Providers and takes ready objects.
 */
package se.drarezo.pager.client;

import android.app.Application;
import android.os.PowerManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.flexudp.FlexClientBuilder;
import se.drarezo.utils.android.PrefsMonitor;
import se.drarezo.utils.scheduler.ISchedulerService;

public final class FlexClientProvider_Factory implements Factory<FlexClientProvider> {
  private final Provider<FlexClientBuilder> builderProvider;

  private final Provider<PrefsMonitor> prefsMonitorProvider;

  private final Provider<ServerListBuilder> serverListBuilderProvider;

  private final Provider<PowerManager> powerManagerProvider;

  private final Provider<ISchedulerService> schedulerProvider;

  /**
   * The Application supplied here is passed on as the constructor's context argument.
   */
  private final Provider<Application> contextProvider;

  private final Provider<OnlineStateHandler> onlineStateHandlerProvider;

  /**
   * Holds a Provider of ProxyAddressProvider; the value it yields is the last constructor
   * argument.
   */
  private final Provider<ProxyAddressProvider> proxyAddressProvider;

  public FlexClientProvider_Factory(Provider<FlexClientBuilder> builderProvider,
      Provider<PrefsMonitor> prefsMonitorProvider,
      Provider<ServerListBuilder> serverListBuilderProvider,
      Provider<PowerManager> powerManagerProvider, Provider<ISchedulerService> schedulerProvider,
      Provider<Application> contextProvider, Provider<OnlineStateHandler> onlineStateHandlerProvider,
      Provider<ProxyAddressProvider> proxyAddressProvider) {
    this.builderProvider = builderProvider;
    this.prefsMonitorProvider = prefsMonitorProvider;
    this.serverListBuilderProvider = serverListBuilderProvider;
    this.powerManagerProvider = powerManagerProvider;
    this.schedulerProvider = schedulerProvider;
    this.contextProvider = contextProvider;
    this.onlineStateHandlerProvider = onlineStateHandlerProvider;
    this.proxyAddressProvider = proxyAddressProvider;
  }

  /**
   * Calls each Provider once per get, in the constructor's parameter order. If one throws, no
   * FlexClientProvider is built and the values already fetched are dropped.
   */
  @Override
  public FlexClientProvider get() {
    return newInstance(builderProvider.get(), prefsMonitorProvider.get(), serverListBuilderProvider.get(), powerManagerProvider.get(), schedulerProvider.get(), contextProvider.get(), onlineStateHandlerProvider.get(), proxyAddressProvider.get());
  }

  public static FlexClientProvider_Factory create(Provider<FlexClientBuilder> builderProvider,
      Provider<PrefsMonitor> prefsMonitorProvider,
      Provider<ServerListBuilder> serverListBuilderProvider,
      Provider<PowerManager> powerManagerProvider, Provider<ISchedulerService> schedulerProvider,
      Provider<Application> contextProvider, Provider<OnlineStateHandler> onlineStateHandlerProvider,
      Provider<ProxyAddressProvider> proxyAddressProvider) {
    return new FlexClientProvider_Factory(builderProvider, prefsMonitorProvider, serverListBuilderProvider, powerManagerProvider, schedulerProvider, contextProvider, onlineStateHandlerProvider, proxyAddressProvider);
  }

  /**
   * The argument order must match the FlexClientProvider constructor exactly. Callers that already
   * hold the eight objects can use this directly.
   */
  public static FlexClientProvider newInstance(FlexClientBuilder builder,
      PrefsMonitor prefsMonitor, ServerListBuilder serverListBuilder, PowerManager powerManager,
      ISchedulerService scheduler, Application context, OnlineStateHandler onlineStateHandler,
      ProxyAddressProvider proxyAddressProvider) {
    return new FlexClientProvider(builder, prefsMonitor, serverListBuilder, powerManager, scheduler, context, onlineStateHandler, proxyAddressProvider);
  }
}
