/*
 * Builds ConnectivityEnabler instances for Dagger from providers of the shared preferences, the
 * WiFi fallback handler, the WiFi enabled-state setter and the log. get() pulls a fresh value from
 * each provider on every call and forwards them through newInstance to the constructor, so each
 * call makes a new enabler unless the component caches it. create only stores the providers.
 */
package se.drarezo.pager.connectivity;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.flexudp.wifi.WifiEnabledStateSetter;
import se.drarezo.flexudp.wifi.WifiFallbackHandler;
import se.drarezo.utils.logging.IBxoLog;

public final class ConnectivityEnabler_Factory implements Factory<ConnectivityEnabler> {
  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<WifiFallbackHandler> fallbackHandlerProvider;

  private final Provider<WifiEnabledStateSetter> wifiEnabledStateSetterProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  public ConnectivityEnabler_Factory(Provider<SharedPreferences> prefsProvider,
      Provider<WifiFallbackHandler> fallbackHandlerProvider,
      Provider<WifiEnabledStateSetter> wifiEnabledStateSetterProvider,
      Provider<IBxoLog> bxoLogProvider) {
    this.prefsProvider = prefsProvider;
    this.fallbackHandlerProvider = fallbackHandlerProvider;
    this.wifiEnabledStateSetterProvider = wifiEnabledStateSetterProvider;
    this.bxoLogProvider = bxoLogProvider;
  }

  @Override
  public ConnectivityEnabler get() {
    // Arguments are evaluated left to right, so the preferences are obtained first and the log
    // last.
    return newInstance(prefsProvider.get(), fallbackHandlerProvider.get(), wifiEnabledStateSetterProvider.get(), bxoLogProvider.get());
  }

  public static ConnectivityEnabler_Factory create(Provider<SharedPreferences> prefsProvider,
      Provider<WifiFallbackHandler> fallbackHandlerProvider,
      Provider<WifiEnabledStateSetter> wifiEnabledStateSetterProvider,
      Provider<IBxoLog> bxoLogProvider) {
    return new ConnectivityEnabler_Factory(prefsProvider, fallbackHandlerProvider, wifiEnabledStateSetterProvider, bxoLogProvider);
  }

  /**
   * Parameter order matches the constructor's: prefs, fallback handler, state setter, log;
   * swapping the two WiFi types would not compile, since they differ.
   */
  public static ConnectivityEnabler newInstance(SharedPreferences prefs,
      WifiFallbackHandler fallbackHandler, WifiEnabledStateSetter wifiEnabledStateSetter,
      IBxoLog bxoLog) {
    return new ConnectivityEnabler(prefs, fallbackHandler, wifiEnabledStateSetter, bxoLog);
  }
}
