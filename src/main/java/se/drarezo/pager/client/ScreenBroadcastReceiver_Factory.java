/*
 * Dagger factory for ScreenBroadcastReceiver. It holds five providers and resolves them only when
 * get() is called, then passes the values to newInstance, which invokes the constructor. No
 * instance is cached here, so each get() builds a new receiver. Any singleton behaviour comes from
 * the component that wraps this factory, not from this class.
 */
package se.drarezo.pager.client;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.pager.emb.PowerKeyAlarm;
import se.drarezo.utils.android.PrefsMonitor;
import se.drarezo.utils.logging.IBxoLog;

public final class ScreenBroadcastReceiver_Factory implements Factory<ScreenBroadcastReceiver> {
  private final Provider<PrefsMonitor> prefsProvider;

  private final Provider<Application> contextProvider;

  private final Provider<AlarmListPopupHandler> popupHandlerProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  private final Provider<PowerKeyAlarm> powerKeyAlarmProvider;

  /**
   * Stores the providers without calling them, so construction cannot fail on a missing
   * dependency.
   */
  public ScreenBroadcastReceiver_Factory(
      Provider<PrefsMonitor> prefsProvider,
      Provider<Application> contextProvider,
      Provider<AlarmListPopupHandler> popupHandlerProvider,
      Provider<IBxoLog> bxoLogProvider,
      Provider<PowerKeyAlarm> powerKeyAlarmProvider) {
    this.prefsProvider = prefsProvider;
    this.contextProvider = contextProvider;
    this.popupHandlerProvider = popupHandlerProvider;
    this.bxoLogProvider = bxoLogProvider;
    this.powerKeyAlarmProvider = powerKeyAlarmProvider;
  }

  @Override
  public ScreenBroadcastReceiver get() {
    // Arguments follow the constructor's order: prefs, application, popup handler, logger,
    // power-key alarm. Reordering them would mismatch the parameters of the same kind.
    return newInstance(
        prefsProvider.get(),
        contextProvider.get(),
        popupHandlerProvider.get(),
        bxoLogProvider.get(),
        powerKeyAlarmProvider.get());
  }

  /**
   * Static convenience for building the factory; it behaves the same as the public constructor.
   */
  public static ScreenBroadcastReceiver_Factory create(
      Provider<PrefsMonitor> prefsProvider,
      Provider<Application> contextProvider,
      Provider<AlarmListPopupHandler> popupHandlerProvider,
      Provider<IBxoLog> bxoLogProvider,
      Provider<PowerKeyAlarm> powerKeyAlarmProvider) {
    return new ScreenBroadcastReceiver_Factory(
        prefsProvider,
        contextProvider,
        popupHandlerProvider,
        bxoLogProvider,
        powerKeyAlarmProvider);
  }

  /**
   * Direct construction from values that have already been resolved.
   */
  public static ScreenBroadcastReceiver newInstance(
      PrefsMonitor prefs,
      Application context,
      AlarmListPopupHandler popupHandler,
      IBxoLog bxoLog,
      PowerKeyAlarm powerKeyAlarm) {
    return new ScreenBroadcastReceiver(prefs, context, popupHandler, bxoLog, powerKeyAlarm);
  }
}
