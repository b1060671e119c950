/*
 * Supplies the beacon PositionReporter as an IStartable: get() fetches a reporter from the stored
 * provider and returns what ServiceModule.providePositionReporter makes of it.
 */
package se.drarezo.pager.client;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.drarezo.pager.beacons.PositionReporter;

public final class ServiceModule_ProvidePositionReporterFactory implements Factory<IStartable> {
  private final Provider<PositionReporter> positionReporterProvider;

  public ServiceModule_ProvidePositionReporterFactory(
      Provider<PositionReporter> positionReporterProvider) {
    this.positionReporterProvider = positionReporterProvider;
  }

  @Override
  public IStartable get() {
    return providePositionReporter(positionReporterProvider.get());
  }

  public static ServiceModule_ProvidePositionReporterFactory create(
      Provider<PositionReporter> positionReporterProvider) {
    return new ServiceModule_ProvidePositionReporterFactory(positionReporterProvider);
  }

  public static IStartable providePositionReporter(PositionReporter positionReporter) {
    // Calling this static method directly skips the provider; a null result from the module throws
    // a NullPointerException instead of being returned.
    return Preconditions.checkNotNull(ServiceModule.providePositionReporter(positionReporter), "Cannot return null from a non-@Nullable @Provides method");
  }
}
