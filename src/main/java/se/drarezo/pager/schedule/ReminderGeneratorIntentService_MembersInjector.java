/*
 * Sets the five @Inject fields of ReminderGeneratorIntentService from Dagger providers. The
 * constructor, or create, stores one Provider per field. injectMembers then calls get on each
 * provider in field order and hands the result to the matching static inject method, which assigns
 * the field directly. These fields are protected or package-private, so the direct writes depend
 * on this class being in the same package as the service.
 */
package se.drarezo.pager.schedule;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.drarezo.pager.client.AlarmListPopupHandler;
import se.drarezo.pager.client.PagerStateProvider;
import se.drarezo.pager.client.UserInterfaceUpdater;
import se.drarezo.pager.notifier.EventNotifier;

public final class ReminderGeneratorIntentService_MembersInjector
        implements MembersInjector<ReminderGeneratorIntentService> {

    /**
     * Each Provider is asked for a value on every injectMembers call. Whether that returns the
     * same instance each time depends on the component's binding.
     */
    private final Provider<PagerStateProvider> pagerStateProvider;
    private final Provider<UserInterfaceUpdater> userInterfaceUpdaterProvider;
    private final Provider<EventNotifier> notifierProvider;
    private final Provider<AlarmListPopupHandler> popupHandlerProvider;
    private final Provider<ScheduleStore> scheduleStoreProvider;

    public ReminderGeneratorIntentService_MembersInjector(
            Provider<PagerStateProvider> pagerStateProvider,
            Provider<UserInterfaceUpdater> userInterfaceUpdaterProvider,
            Provider<EventNotifier> notifierProvider,
            Provider<AlarmListPopupHandler> popupHandlerProvider,
            Provider<ScheduleStore> scheduleStoreProvider) {
        this.pagerStateProvider = pagerStateProvider;
        this.userInterfaceUpdaterProvider = userInterfaceUpdaterProvider;
        this.notifierProvider = notifierProvider;
        this.popupHandlerProvider = popupHandlerProvider;
        this.scheduleStoreProvider = scheduleStoreProvider;
    }

    /**
     * Does the same as the constructor. It exists so the component can build the injector through
     * a static call.
     */
    public static MembersInjector<ReminderGeneratorIntentService> create(
            Provider<PagerStateProvider> pagerStateProvider,
            Provider<UserInterfaceUpdater> userInterfaceUpdaterProvider,
            Provider<EventNotifier> notifierProvider,
            Provider<AlarmListPopupHandler> popupHandlerProvider,
            Provider<ScheduleStore> scheduleStoreProvider) {
        return new ReminderGeneratorIntentService_MembersInjector(pagerStateProvider,
                userInterfaceUpdaterProvider, notifierProvider, popupHandlerProvider,
                scheduleStoreProvider);
    }

    /**
     * The service calls this from onCreate. Afterwards all five fields are set, though only
     * pagerStateProvider, userInterfaceUpdater and scheduleStore are read by the service.
     */
    @Override
    public void injectMembers(ReminderGeneratorIntentService instance) {
        injectPagerStateProvider(instance, pagerStateProvider.get());
        injectUserInterfaceUpdater(instance, userInterfaceUpdaterProvider.get());
        injectNotifier(instance, notifierProvider.get());
        injectPopupHandler(instance, popupHandlerProvider.get());
        injectScheduleStore(instance, scheduleStoreProvider.get());
    }

    /**
     * Each static setter writes one field and can be called on its own, without the providers.
     */
    public static void injectPagerStateProvider(ReminderGeneratorIntentService instance,
                                                PagerStateProvider pagerStateProvider) {
        instance.pagerStateProvider = pagerStateProvider;
    }

    public static void injectUserInterfaceUpdater(ReminderGeneratorIntentService instance,
                                                  UserInterfaceUpdater userInterfaceUpdater) {
        instance.userInterfaceUpdater = userInterfaceUpdater;
    }

    public static void injectNotifier(ReminderGeneratorIntentService instance,
                                      EventNotifier notifier) {
        instance.notifier = notifier;
    }

    public static void injectPopupHandler(ReminderGeneratorIntentService instance,
                                          AlarmListPopupHandler popupHandler) {
        instance.popupHandler = popupHandler;
    }

    public static void injectScheduleStore(ReminderGeneratorIntentService instance,
                                           ScheduleStore scheduleStore) {
        instance.scheduleStore = scheduleStore;
    }
}
