/*
 * Fills an AlarmListFragment's three injected fields by assigning them directly, so those fields
 * must not be private. The constructor and create only keep the providers. injectMembers asks each
 * provider for a value on every call, in the order pager state provider, menu builder, shared
 * preferences, and passes each value to its static setter. The fragment reads these fields in
 * onResume, onPause and its long-click handler, so injection must happen before any of those run.
 */
package se.drarezo.pager.ui.alarmview;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.drarezo.pager.client.PagerStateProvider;
import se.drarezo.pager.ui.impl.PagerMenuBuilder;

public final class AlarmListFragment_MembersInjector implements MembersInjector<AlarmListFragment> {
  private final Provider<PagerStateProvider> pagerStateProvider;

  private final Provider<PagerMenuBuilder> pagerMenuBuilderProvider;

  private final Provider<SharedPreferences> prefsProvider;

  public AlarmListFragment_MembersInjector(Provider<PagerStateProvider> pagerStateProvider,
      Provider<PagerMenuBuilder> pagerMenuBuilderProvider,
      Provider<SharedPreferences> prefsProvider) {
    this.pagerStateProvider = pagerStateProvider;
    this.pagerMenuBuilderProvider = pagerMenuBuilderProvider;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<AlarmListFragment> create(
      Provider<PagerStateProvider> pagerStateProvider,
      Provider<PagerMenuBuilder> pagerMenuBuilderProvider,
      Provider<SharedPreferences> prefsProvider) {
    return new AlarmListFragment_MembersInjector(pagerStateProvider, pagerMenuBuilderProvider, prefsProvider);
  }

  @Override
  public void injectMembers(AlarmListFragment instance) {
    // get is called once per provider for each injection, so whether fragments share an instance
    // depends on the providers themselves.
    injectPagerStateProvider(instance, pagerStateProvider.get());
    injectPagerMenuBuilder(instance, pagerMenuBuilderProvider.get());
    injectPrefs(instance, prefsProvider.get());
  }

  public static void injectPagerStateProvider(AlarmListFragment instance,
      PagerStateProvider pagerStateProvider) {
    instance.pagerStateProvider = pagerStateProvider;
  }

  public static void injectPagerMenuBuilder(AlarmListFragment instance,
      PagerMenuBuilder pagerMenuBuilder) {
    instance.pagerMenuBuilder = pagerMenuBuilder;
  }

  public static void injectPrefs(AlarmListFragment instance, SharedPreferences prefs) {
    instance.prefs = prefs;
  }
}
