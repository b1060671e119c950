/*
 * Sets the three @Inject fields of SessionTimeoutIntentService. injectMembers reads one value from
 * each stored provider and assigns alarmManager, prefs and bxoLog directly, which the protected
 * fields allow from this same package. Each static inject method sets one field without needing a
 * provider. All three fields must be set before the service handles an intent, because
 * scheduleLogout and the logout path read them.
 */
package se.drarezo.pager.client;

import android.app.AlarmManager;
import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.drarezo.utils.logging.IBxoLog;

public final class SessionTimeoutIntentService_MembersInjector implements MembersInjector<SessionTimeoutIntentService> {
  private final Provider<AlarmManager> alarmManagerProvider;

  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  public SessionTimeoutIntentService_MembersInjector(Provider<AlarmManager> alarmManagerProvider,
      Provider<SharedPreferences> prefsProvider, Provider<IBxoLog> bxoLogProvider) {
    this.alarmManagerProvider = alarmManagerProvider;
    this.prefsProvider = prefsProvider;
    this.bxoLogProvider = bxoLogProvider;
  }

  public static MembersInjector<SessionTimeoutIntentService> create(
      Provider<AlarmManager> alarmManagerProvider, Provider<SharedPreferences> prefsProvider,
      Provider<IBxoLog> bxoLogProvider) {
    return new SessionTimeoutIntentService_MembersInjector(alarmManagerProvider, prefsProvider, bxoLogProvider);
  }

  @Override
  public void injectMembers(SessionTimeoutIntentService instance) {
    // Each provider is called once per injectMembers call, and the three assignments are
    // independent of one another.
    injectAlarmManager(instance, alarmManagerProvider.get());
    injectPrefs(instance, prefsProvider.get());
    injectBxoLog(instance, bxoLogProvider.get());
  }

  public static void injectAlarmManager(SessionTimeoutIntentService instance,
      AlarmManager alarmManager) {
    instance.alarmManager = alarmManager;
  }

  public static void injectPrefs(SessionTimeoutIntentService instance, SharedPreferences prefs) {
    instance.prefs = prefs;
  }

  public static void injectBxoLog(SessionTimeoutIntentService instance, IBxoLog bxoLog) {
    instance.bxoLog = bxoLog;
  }
}
