/*
 * Sets BootBroadcastReceiver's prefs field from a Provider of SharedPreferences. injectMembers
 * asks the provider for a value on every call, so the instance obtained depends on the provider's
 * scope; with the @Singleton sharedPreferences() binding, every receiver gets the same object. The
 * static injectPrefs writes the field directly, which requires prefs to be visible from this
 * package.
 */
package se.drarezo.pager;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BootBroadcastReceiver_MembersInjector implements MembersInjector<BootBroadcastReceiver> {
  private final Provider<SharedPreferences> prefsProvider;

  public BootBroadcastReceiver_MembersInjector(Provider<SharedPreferences> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<BootBroadcastReceiver> create(
      Provider<SharedPreferences> prefsProvider) {
    return new BootBroadcastReceiver_MembersInjector(prefsProvider);}

  @Override
  public void injectMembers(BootBroadcastReceiver instance) {
    injectPrefs(instance, prefsProvider.get());
  }

  public static void injectPrefs(BootBroadcastReceiver instance, SharedPreferences prefs) {
    instance.prefs = prefs;
  }
}
