/*
 * Supplies AlarmListPopupHandler instances for Dagger. The three providers are stored at
 * construction, and on each get() they are resolved and passed to the handler's constructor in the
 * order prefs, Application, log.
 */
package se.drarezo.pager.client;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.utils.android.PrefsMonitor;
import se.drarezo.utils.logging.IBxoLog;

public final class AlarmListPopupHandler_Factory implements Factory<AlarmListPopupHandler> {
  private final Provider<PrefsMonitor> prefsProvider;

  private final Provider<Application> contextProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  public AlarmListPopupHandler_Factory(Provider<PrefsMonitor> prefsProvider,
      Provider<Application> contextProvider, Provider<IBxoLog> bxoLogProvider) {
    this.prefsProvider = prefsProvider;
    this.contextProvider = contextProvider;
    this.bxoLogProvider = bxoLogProvider;
  }

  @Override
  public AlarmListPopupHandler get() {
    // Every call resolves all three providers and builds a new handler. Nothing is cached here, so
    // any shared single instance has to come from whatever wraps this factory.
    return newInstance(prefsProvider.get(), contextProvider.get(), bxoLogProvider.get());
  }

  public static AlarmListPopupHandler_Factory create(Provider<PrefsMonitor> prefsProvider,
      Provider<Application> contextProvider, Provider<IBxoLog> bxoLogProvider) {
    return new AlarmListPopupHandler_Factory(prefsProvider, contextProvider, bxoLogProvider);
  }

  public static AlarmListPopupHandler newInstance(PrefsMonitor prefs, Application context,
      IBxoLog bxoLog) {
    return new AlarmListPopupHandler(prefs, context, bxoLog);
  }
}
