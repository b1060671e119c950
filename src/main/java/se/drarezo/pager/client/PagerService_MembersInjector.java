/*
 * Dagger members injector for PagerService: it holds one provider per @Inject field and, in
 * injectMembers, pulls a value from each provider and writes it straight into the service's
 * protected fields through static helpers. The service's component().inject(this) call at the
 * start of onCreate is the usual route into this injector, so every field is set before startup
 * logic reads it. Two providers, flexClientProvider and clientProvider, both supply
 * FlexClientProvider and fill separate fields.
 */
package se.drarezo.pager.client;

import android.content.SharedPreferences;
import android.os.PowerManager;

import dagger.MembersInjector;

import java.util.Set;

import javax.inject.Provider;

import se.drarezo.pager.connectivity.ConnectivityEnabler;
import se.drarezo.pager.notifier.EventNotifier;
import se.drarezo.utils.logging.IBxoLog;
import se.drarezo.utils.scheduler.ISchedulerService;

public final class PagerService_MembersInjector implements MembersInjector<PagerService> {
  /**
   * get is called on each provider during every injectMembers call, so whether values are shared
   * or fresh depends on the bindings behind the providers, not on this class.
   */
  private final Provider<Set<IStartable>> registeredStartablesProvider;

  private final Provider<ISchedulerService> heartbeatServiceProvider;

  private final Provider<EventNotifier> notifierProvider;

  /**
   * This provider and clientProvider both supply FlexClientProvider values; whether they return
   * the same instance depends on how that binding is scoped.
   */
  private final Provider<FlexClientProvider> flexClientProvider;

  private final Provider<PagerStateProvider> pagerStateProvider;

  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<ConnectivityEnabler> connectivityEnablerProvider;

  private final Provider<NotificationBarHandler> notificationBarHandlerProvider;

  private final Provider<PowerManager> powerManagerProvider;

  private final Provider<PagerBroadcaster> broadcasterProvider;

  private final Provider<UserInterfaceUpdater> userInterfaceUpdaterProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  private final Provider<FlexClientConfigurator> flexClientCallbackConfiguratorProvider;

  private final Provider<FlexClientProvider> clientProvider;

  /**
   * Arguments are matched by position only, so swapping two providers of the same type, such as
   * flexClientProvider and clientProvider, would compile and silently cross the two fields.
   */
  public PagerService_MembersInjector(
      Provider<Set<IStartable>> registeredStartablesProvider,
      Provider<ISchedulerService> heartbeatServiceProvider,
      Provider<EventNotifier> notifierProvider,
      Provider<FlexClientProvider> flexClientProvider,
      Provider<PagerStateProvider> pagerStateProvider,
      Provider<SharedPreferences> prefsProvider,
      Provider<ConnectivityEnabler> connectivityEnablerProvider,
      Provider<NotificationBarHandler> notificationBarHandlerProvider,
      Provider<PowerManager> powerManagerProvider,
      Provider<PagerBroadcaster> broadcasterProvider,
      Provider<UserInterfaceUpdater> userInterfaceUpdaterProvider,
      Provider<IBxoLog> bxoLogProvider,
      Provider<FlexClientConfigurator> flexClientCallbackConfiguratorProvider,
      Provider<FlexClientProvider> clientProvider) {
    this.registeredStartablesProvider = registeredStartablesProvider;
    this.heartbeatServiceProvider = heartbeatServiceProvider;
    this.notifierProvider = notifierProvider;
    this.flexClientProvider = flexClientProvider;
    this.pagerStateProvider = pagerStateProvider;
    this.prefsProvider = prefsProvider;
    this.connectivityEnablerProvider = connectivityEnablerProvider;
    this.notificationBarHandlerProvider = notificationBarHandlerProvider;
    this.powerManagerProvider = powerManagerProvider;
    this.broadcasterProvider = broadcasterProvider;
    this.userInterfaceUpdaterProvider = userInterfaceUpdaterProvider;
    this.bxoLogProvider = bxoLogProvider;
    this.flexClientCallbackConfiguratorProvider = flexClientCallbackConfiguratorProvider;
    this.clientProvider = clientProvider;
  }

  /**
   * Forwards to the constructor with the arguments in the same positional order.
   */
  public static MembersInjector<PagerService> create(
      Provider<Set<IStartable>> registeredStartablesProvider,
      Provider<ISchedulerService> heartbeatServiceProvider,
      Provider<EventNotifier> notifierProvider,
      Provider<FlexClientProvider> flexClientProvider,
      Provider<PagerStateProvider> pagerStateProvider,
      Provider<SharedPreferences> prefsProvider,
      Provider<ConnectivityEnabler> connectivityEnablerProvider,
      Provider<NotificationBarHandler> notificationBarHandlerProvider,
      Provider<PowerManager> powerManagerProvider,
      Provider<PagerBroadcaster> broadcasterProvider,
      Provider<UserInterfaceUpdater> userInterfaceUpdaterProvider,
      Provider<IBxoLog> bxoLogProvider,
      Provider<FlexClientConfigurator> flexClientCallbackConfiguratorProvider,
      Provider<FlexClientProvider> clientProvider) {
    return new PagerService_MembersInjector(
        registeredStartablesProvider,
        heartbeatServiceProvider,
        notifierProvider,
        flexClientProvider,
        pagerStateProvider,
        prefsProvider,
        connectivityEnablerProvider,
        notificationBarHandlerProvider,
        powerManagerProvider,
        broadcasterProvider,
        userInterfaceUpdaterProvider,
        bxoLogProvider,
        flexClientCallbackConfiguratorProvider,
        clientProvider);
  }

  @Override
  public void injectMembers(PagerService instance) {
    // Each provider is queried once, in this fixed order. A provider that throws leaves every
    // field after it unset on the instance.
    injectRegisteredStartables(instance, registeredStartablesProvider.get());
    injectHeartbeatService(instance, heartbeatServiceProvider.get());
    injectNotifier(instance, notifierProvider.get());
    injectFlexClientProvider(instance, flexClientProvider.get());
    injectPagerStateProvider(instance, pagerStateProvider.get());
    injectPrefs(instance, prefsProvider.get());
    injectConnectivityEnabler(instance, connectivityEnablerProvider.get());
    injectNotificationBarHandler(instance, notificationBarHandlerProvider.get());
    injectPowerManager(instance, powerManagerProvider.get());
    injectBroadcaster(instance, broadcasterProvider.get());
    injectUserInterfaceUpdater(instance, userInterfaceUpdaterProvider.get());
    injectBxoLog(instance, bxoLogProvider.get());
    injectFlexClientCallbackConfigurator(instance, flexClientCallbackConfiguratorProvider.get());
    injectClientProvider(instance, clientProvider.get());
  }

  /**
   * The static setters assign the protected fields directly, which needs package access to
   * PagerService; each setter can also be called alone to inject a single member.
   */
  public static void injectRegisteredStartables(
      PagerService instance, Set<IStartable> registeredStartables) {
    instance.registeredStartables = registeredStartables;
  }

  public static void injectHeartbeatService(
      PagerService instance, ISchedulerService heartbeatService) {
    instance.heartbeatService = heartbeatService;
  }

  public static void injectNotifier(PagerService instance, EventNotifier notifier) {
    instance.notifier = notifier;
  }

  /**
   * Sets the field that onCreate's provisioning check, startUp and onDestroy all use.
   */
  public static void injectFlexClientProvider(
      PagerService instance, FlexClientProvider flexClientProvider) {
    instance.flexClientProvider = flexClientProvider;
  }

  public static void injectPagerStateProvider(
      PagerService instance, PagerStateProvider pagerStateProvider) {
    instance.pagerStateProvider = pagerStateProvider;
  }

  public static void injectPrefs(PagerService instance, SharedPreferences prefs) {
    instance.prefs = prefs;
  }

  public static void injectConnectivityEnabler(
      PagerService instance, ConnectivityEnabler connectivityEnabler) {
    instance.connectivityEnabler = connectivityEnabler;
  }

  public static void injectNotificationBarHandler(
      PagerService instance, NotificationBarHandler notificationBarHandler) {
    instance.notificationBarHandler = notificationBarHandler;
  }

  public static void injectPowerManager(PagerService instance, PowerManager powerManager) {
    instance.powerManager = powerManager;
  }

  /**
   * Sets the broadcaster the handler thread uses for the login and logout broadcasts.
   */
  public static void injectBroadcaster(PagerService instance, PagerBroadcaster broadcaster) {
    instance.broadcaster = broadcaster;
  }

  public static void injectUserInterfaceUpdater(
      PagerService instance, UserInterfaceUpdater userInterfaceUpdater) {
    instance.userInterfaceUpdater = userInterfaceUpdater;
  }

  public static void injectBxoLog(PagerService instance, IBxoLog bxoLog) {
    instance.bxoLog = bxoLog;
  }

  public static void injectFlexClientCallbackConfigurator(
      PagerService instance, FlexClientConfigurator flexClientCallbackConfigurator) {
    // Sets the configurator that startUp starts and onDestroy stops.
    instance.flexClientCallbackConfigurator = flexClientCallbackConfigurator;
  }

  public static void injectClientProvider(
      PagerService instance, FlexClientProvider clientProvider) {
    // Sets the field the handler thread uses to get the FlexClient for outgoing messages.
    instance.clientProvider = clientProvider;
  }
}
