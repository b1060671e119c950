/*
 * Sets the scheduleStore field of a ScheduleLoadingActivity: create wraps a ScheduleStore
 * provider, and injectMembers takes a value from it on each call and writes it through the static
 * injectScheduleStore, which needs same-package access to the protected field.
 */
package se.drarezo.pager.ui.impl;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.drarezo.pager.schedule.ScheduleStore;

public final class ScheduleLoadingActivity_MembersInjector implements MembersInjector<ScheduleLoadingActivity> {
  private final Provider<ScheduleStore> scheduleStoreProvider;

  public ScheduleLoadingActivity_MembersInjector(Provider<ScheduleStore> scheduleStoreProvider) {
    this.scheduleStoreProvider = scheduleStoreProvider;
  }

  public static MembersInjector<ScheduleLoadingActivity> create(
      Provider<ScheduleStore> scheduleStoreProvider) {
    return new ScheduleLoadingActivity_MembersInjector(scheduleStoreProvider);
  }

  @Override
  public void injectMembers(ScheduleLoadingActivity instance) {
    // A value is fetched per injection, so sharing depends on the provider's scoping, not on this
    // class.
    injectScheduleStore(instance, scheduleStoreProvider.get());
  }

  public static void injectScheduleStore(ScheduleLoadingActivity instance,
      ScheduleStore scheduleStore) {
    instance.scheduleStore = scheduleStore;
  }
}
