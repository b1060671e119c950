/*
 * Supplies DataModelMapper instances for Dagger. Each get() resolves the OptionsJsonLoader
 * provider and builds a new mapper around that loader.
 */
package se.drarezo.pager.client;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataModelMapper_Factory implements Factory<DataModelMapper> {
  private final Provider<OptionsJsonLoader> optionsJsonLoaderProvider;

  public DataModelMapper_Factory(Provider<OptionsJsonLoader> optionsJsonLoaderProvider) {
    this.optionsJsonLoaderProvider = optionsJsonLoaderProvider;
  }

  @Override
  public DataModelMapper get() {
    return newInstance(optionsJsonLoaderProvider.get());
  }

  public static DataModelMapper_Factory create(
      Provider<OptionsJsonLoader> optionsJsonLoaderProvider) {
    return new DataModelMapper_Factory(optionsJsonLoaderProvider);
  }

  /**
   * Builds a mapper from a loader the caller already holds, without a provider.
   */
  public static DataModelMapper newInstance(OptionsJsonLoader optionsJsonLoader) {
    return new DataModelMapper(optionsJsonLoader);
  }
}
