/*
 * Dagger factory for PagerStateProvider: get reads SharedPreferences and OptionsJsonLoader from
 * their providers and hands them to newInstance, which calls the constructor. The factory itself
 * builds a new instance on every get, so single-instance behaviour depends on how the component
 * caches it.
 */
package se.drarezo.pager.client;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PagerStateProvider_Factory implements Factory<PagerStateProvider> {
  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<OptionsJsonLoader> optionsJsonLoaderProvider;

  public PagerStateProvider_Factory(
      Provider<SharedPreferences> prefsProvider,
      Provider<OptionsJsonLoader> optionsJsonLoaderProvider) {
    this.prefsProvider = prefsProvider;
    this.optionsJsonLoaderProvider = optionsJsonLoaderProvider;
  }

  @Override
  public PagerStateProvider get() {
    return newInstance(prefsProvider.get(), optionsJsonLoaderProvider.get());
  }

  public static PagerStateProvider_Factory create(
      Provider<SharedPreferences> prefsProvider,
      Provider<OptionsJsonLoader> optionsJsonLoaderProvider) {
    return new PagerStateProvider_Factory(prefsProvider, optionsJsonLoaderProvider);
  }

  public static PagerStateProvider newInstance(
      SharedPreferences prefs, OptionsJsonLoader optionsJsonLoader) {
    return new PagerStateProvider(prefs, optionsJsonLoader);
  }
}
