/*
 * Sets the scheduleStore field of a ScheduleActivity: injectMembers takes a fresh value from the
 * provider on each call and hands it to the static injectScheduleStore, which writes the protected
 * field from the same package.
 */
package se.drarezo.pager.ui.impl;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.drarezo.pager.schedule.ScheduleStore;

public final class ScheduleActivity_MembersInjector implements MembersInjector<ScheduleActivity> {
  private final Provider<ScheduleStore> scheduleStoreProvider;

  public ScheduleActivity_MembersInjector(Provider<ScheduleStore> scheduleStoreProvider) {
    this.scheduleStoreProvider = scheduleStoreProvider;
  }

  public static MembersInjector<ScheduleActivity> create(
      Provider<ScheduleStore> scheduleStoreProvider) {
    return new ScheduleActivity_MembersInjector(scheduleStoreProvider);
  }

  @Override
  public void injectMembers(ScheduleActivity instance) {
    // The provider is asked on every injection, so what each activity gets depends on the
    // provider's scoping.
    injectScheduleStore(instance, scheduleStoreProvider.get());
  }

  public static void injectScheduleStore(ScheduleActivity instance, ScheduleStore scheduleStore) {
    instance.scheduleStore = scheduleStore;
  }
}
