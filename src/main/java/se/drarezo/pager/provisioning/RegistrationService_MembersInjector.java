/*
 * Dagger members injector that fills the four @Inject fields of RegistrationService from
 * providers. The constructor and create only store the providers. injectMembers takes one value
 * from each provider and assigns it through the static per-field setters, which can also be called
 * on their own. The fields are protected or package-private, so assigning them directly needs this
 * class to sit in the same package.
 */
package se.drarezo.pager.provisioning;

import android.app.Application;
import android.app.NotificationManager;
import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RegistrationService_MembersInjector implements MembersInjector<RegistrationService> {
  private final Provider<NotificationManager> notificationManagerProvider;
  private final Provider<DiscoveryClient> discoveryClientProvider;
  private final Provider<Application> contextProvider;
  private final Provider<SharedPreferences> prefsProvider;

  public RegistrationService_MembersInjector(
      Provider<NotificationManager> notificationManagerProvider,
      Provider<DiscoveryClient> discoveryClientProvider,
      Provider<Application> contextProvider,
      Provider<SharedPreferences> prefsProvider) {
    this.notificationManagerProvider = notificationManagerProvider;
    this.discoveryClientProvider = discoveryClientProvider;
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<RegistrationService> create(
      Provider<NotificationManager> notificationManagerProvider,
      Provider<DiscoveryClient> discoveryClientProvider,
      Provider<Application> contextProvider,
      Provider<SharedPreferences> prefsProvider) {
    return new RegistrationService_MembersInjector(
        notificationManagerProvider, discoveryClientProvider, contextProvider, prefsProvider);
  }

  /**
   * Calls get() on every provider each time it runs, so whether the service shares instances with
   * other objects depends on how each binding is scoped.
   */
  @Override
  public void injectMembers(RegistrationService instance) {
    injectNotificationManager(instance, notificationManagerProvider.get());
    injectDiscoveryClient(instance, discoveryClientProvider.get());
    injectContext(instance, contextProvider.get());
    injectPrefs(instance, prefsProvider.get());
  }

  /**
   * Each static setter writes one field directly with no null check, so a null provider result
   * ends up in the field as is.
   */
  public static void injectNotificationManager(
      RegistrationService instance, NotificationManager notificationManager) {
    instance.notificationManager = notificationManager;
  }

  public static void injectDiscoveryClient(
      RegistrationService instance, DiscoveryClient discoveryClient) {
    instance.discoveryClient = discoveryClient;
  }

  public static void injectContext(RegistrationService instance, Application context) {
    instance.context = context;
  }

  public static void injectPrefs(RegistrationService instance, SharedPreferences prefs) {
    instance.prefs = prefs;
  }
}
