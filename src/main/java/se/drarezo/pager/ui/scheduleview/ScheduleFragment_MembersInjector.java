/*
 * Dagger members injector that fills ScheduleFragment's scheduleStore field. injectMembers takes
 * one store from the provider on each call and passes it to the static injectScheduleStore.
 */
package se.drarezo.pager.ui.scheduleview;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.drarezo.pager.schedule.ScheduleStore;

public final class ScheduleFragment_MembersInjector
        implements MembersInjector<ScheduleFragment> {
  private final Provider<ScheduleStore> scheduleStoreProvider;

  public ScheduleFragment_MembersInjector(Provider<ScheduleStore> scheduleStoreProvider) {
    this.scheduleStoreProvider = scheduleStoreProvider;
  }

  public static MembersInjector<ScheduleFragment> create(
      Provider<ScheduleStore> scheduleStoreProvider) {
    return new ScheduleFragment_MembersInjector(scheduleStoreProvider);
  }

  @Override
  public void injectMembers(ScheduleFragment instance) {
    injectScheduleStore(instance, scheduleStoreProvider.get());
  }

  public static void injectScheduleStore(
      ScheduleFragment instance, ScheduleStore scheduleStore) {
    // This is a direct field write, so scheduleStore must not be private in ScheduleFragment. The
    // value is only present after injection, never inside the fragment's constructor.
    instance.scheduleStore = scheduleStore;
  }
}
