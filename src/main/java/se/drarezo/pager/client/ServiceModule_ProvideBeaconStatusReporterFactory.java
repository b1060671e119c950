/*
 * Dagger factory that places BeaconStatusReporter into the IStartable set. get() looks the
 * reporter up through its provider, forwards it to ServiceModule.provideBeaconStatusReporter, and
 * returns the same object after a null check that throws a NullPointerException with a fixed
 * message.
 */
package se.drarezo.pager.client;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.drarezo.pager.beacons.BeaconStatusReporter;

public final class ServiceModule_ProvideBeaconStatusReporterFactory
    implements Factory<IStartable> {
  private final Provider<BeaconStatusReporter> beaconStatusReporterProvider;

  public ServiceModule_ProvideBeaconStatusReporterFactory(
      Provider<BeaconStatusReporter> beaconStatusReporterProvider) {
    this.beaconStatusReporterProvider = beaconStatusReporterProvider;
  }

  @Override
  public IStartable get() {
    // Because resolution happens here, a failure to build the reporter surfaces only when get() is
    // called.
    return provideBeaconStatusReporter(beaconStatusReporterProvider.get());
  }

  public static ServiceModule_ProvideBeaconStatusReporterFactory create(
      Provider<BeaconStatusReporter> beaconStatusReporterProvider) {
    return new ServiceModule_ProvideBeaconStatusReporterFactory(beaconStatusReporterProvider);
  }

  public static IStartable provideBeaconStatusReporter(BeaconStatusReporter service) {
    return Preconditions.checkNotNull(
        ServiceModule.provideBeaconStatusReporter(service),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
