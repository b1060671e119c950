/*
 * Dagger factory that contributes DeviceInfoReporter to the IStartable set. get() fetches the
 * reporter from its provider, routes it through ServiceModule.provideDeviceInfoReporter, and
 * throws on a null result before returning the same object.
 */
package se.drarezo.pager.client;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ServiceModule_ProvideDeviceInfoReporterFactory
    implements Factory<IStartable> {
  private final Provider<DeviceInfoReporter> deviceInfoReporterProvider;

  public ServiceModule_ProvideDeviceInfoReporterFactory(
      Provider<DeviceInfoReporter> deviceInfoReporterProvider) {
    this.deviceInfoReporterProvider = deviceInfoReporterProvider;
  }

  @Override
  public IStartable get() {
    return provideDeviceInfoReporter(deviceInfoReporterProvider.get());
  }

  public static ServiceModule_ProvideDeviceInfoReporterFactory create(
      Provider<DeviceInfoReporter> deviceInfoReporterProvider) {
    // Stores the provider only; no reporter is created at this point.
    return new ServiceModule_ProvideDeviceInfoReporterFactory(deviceInfoReporterProvider);
  }

  public static IStartable provideDeviceInfoReporter(DeviceInfoReporter service) {
    return Preconditions.checkNotNull(
        ServiceModule.provideDeviceInfoReporter(service),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
