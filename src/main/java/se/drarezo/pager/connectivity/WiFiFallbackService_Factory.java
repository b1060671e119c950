/*
 * Builds WiFiFallbackService instances for Dagger's Factory interface. The constructor or create
 * keeps five providers without calling them. get resolves each provider once and passes the values
 * to newInstance, which calls the service constructor. The order of handler, prefs monitor, client
 * provider, network context provider and log matches the constructor's parameters in every method
 * here.
 */
package se.drarezo.pager.connectivity;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.flexudp.NetworkContextProvider;
import se.drarezo.flexudp.wifi.WifiFallbackHandler;
import se.drarezo.pager.client.FlexClientProvider;
import se.drarezo.utils.android.PrefsMonitor;
import se.drarezo.utils.logging.IBxoLog;

public final class WiFiFallbackService_Factory implements Factory<WiFiFallbackService> {
  private final Provider<WifiFallbackHandler> wifiFallbackHandlerProvider;

  private final Provider<PrefsMonitor> prefsMonitorProvider;

  /**
   * Provider of the FlexClientProvider, not of a client. The service itself asks that object for
   * the client when installing or uninstalling.
   */
  private final Provider<FlexClientProvider> flexClientProvider;

  private final Provider<NetworkContextProvider> networkContextProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  public WiFiFallbackService_Factory(Provider<WifiFallbackHandler> wifiFallbackHandlerProvider,
      Provider<PrefsMonitor> prefsMonitorProvider, Provider<FlexClientProvider> flexClientProvider,
      Provider<NetworkContextProvider> networkContextProvider,
      Provider<IBxoLog> bxoLogProvider) {
    this.wifiFallbackHandlerProvider = wifiFallbackHandlerProvider;
    this.prefsMonitorProvider = prefsMonitorProvider;
    this.flexClientProvider = flexClientProvider;
    this.networkContextProvider = networkContextProvider;
    this.bxoLogProvider = bxoLogProvider;
  }

  @Override
  public WiFiFallbackService get() {
    // Each call resolves all five providers and constructs a new WiFiFallbackService.
    // Single-instance behaviour therefore has to come from how this factory is bound, not from
    // get.
    return newInstance(wifiFallbackHandlerProvider.get(), prefsMonitorProvider.get(), flexClientProvider.get(), networkContextProvider.get(), bxoLogProvider.get());
  }

  public static WiFiFallbackService_Factory create(
      Provider<WifiFallbackHandler> wifiFallbackHandlerProvider,
      Provider<PrefsMonitor> prefsMonitorProvider, Provider<FlexClientProvider> flexClientProvider,
      Provider<NetworkContextProvider> networkContextProvider,
      Provider<IBxoLog> bxoLogProvider) {
    // Only wraps the providers, so creating the factory has no side effects on the dependencies.
    return new WiFiFallbackService_Factory(wifiFallbackHandlerProvider, prefsMonitorProvider, flexClientProvider, networkContextProvider, bxoLogProvider);
  }

  public static WiFiFallbackService newInstance(WifiFallbackHandler wifiFallbackHandler,
      PrefsMonitor prefsMonitor, FlexClientProvider flexClientProvider,
      NetworkContextProvider networkContextProvider, IBxoLog bxoLog) {
    // Lets tests or other callers build the service directly from already-resolved dependencies.
    return new WiFiFallbackService(wifiFallbackHandler, prefsMonitor, flexClientProvider, networkContextProvider, bxoLog);
  }
}
