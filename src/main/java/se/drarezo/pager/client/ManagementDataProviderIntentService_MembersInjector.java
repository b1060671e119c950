/*
 * Dagger members injector that fills the prefs field of a ManagementDataProviderIntentService.
 * injectMembers asks the provider for a value each time it is called. The static injectPrefs
 * assigns an instance that has already been resolved. Neither method keeps a reference to the
 * service.
 */
package se.drarezo.pager.client;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ManagementDataProviderIntentService_MembersInjector implements MembersInjector<ManagementDataProviderIntentService> {
  private final Provider<SharedPreferences> prefsProvider;

  public ManagementDataProviderIntentService_MembersInjector(Provider<SharedPreferences> prefsProvider) {  
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<ManagementDataProviderIntentService> create(Provider<SharedPreferences> prefsProvider) {  
    return new ManagementDataProviderIntentService_MembersInjector(prefsProvider);
  }

  @Override
  public void injectMembers(ManagementDataProviderIntentService instance) {  
    injectPrefs(instance, prefsProvider.get());
  }

  public static void injectPrefs(ManagementDataProviderIntentService instance, SharedPreferences prefs) {
    instance.prefs = prefs;
  }
}
