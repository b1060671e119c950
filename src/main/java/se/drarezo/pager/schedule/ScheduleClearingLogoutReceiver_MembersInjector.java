/*
 * Supplies the ScheduleStore field of ScheduleClearingLogoutReceiver. injectMembers takes a value
 * from the provider and assigns it through the static setter.
 */
package se.drarezo.pager.schedule;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ScheduleClearingLogoutReceiver_MembersInjector
        implements MembersInjector<ScheduleClearingLogoutReceiver> {

    private final Provider<ScheduleStore> scheduleStoreProvider;

    public ScheduleClearingLogoutReceiver_MembersInjector(
            Provider<ScheduleStore> scheduleStoreProvider) {
        this.scheduleStoreProvider = scheduleStoreProvider;
    }

    public static MembersInjector<ScheduleClearingLogoutReceiver> create(
            Provider<ScheduleStore> scheduleStoreProvider) {
        return new ScheduleClearingLogoutReceiver_MembersInjector(scheduleStoreProvider);
    }

    @Override
    public void injectMembers(ScheduleClearingLogoutReceiver instance) {
        // get is called on every injection, so each onReceive asks the provider again.
        injectScheduleStore(instance, scheduleStoreProvider.get());
    }

    public static void injectScheduleStore(ScheduleClearingLogoutReceiver instance,
                                           ScheduleStore scheduleStore) {
        instance.scheduleStore = scheduleStore;
    }
}
