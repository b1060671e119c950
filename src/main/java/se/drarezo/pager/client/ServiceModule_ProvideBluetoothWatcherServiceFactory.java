/*
 * Dagger factory that contributes BluetoothWatcherService to the IStartable multibinding. get()
 * pulls the watcher from its provider and hands it to the static wrapper. The wrapper calls
 * ServiceModule and rejects a null result, since the module method is not declared @Nullable.
 */
package se.drarezo.pager.client;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.drarezo.pager.connectivity.BluetoothWatcherService;

public final class ServiceModule_ProvideBluetoothWatcherServiceFactory
    implements Factory<IStartable> {
  private final Provider<BluetoothWatcherService> bluetoothWatcherServiceProvider;

  public ServiceModule_ProvideBluetoothWatcherServiceFactory(
      Provider<BluetoothWatcherService> bluetoothWatcherServiceProvider) {
    this.bluetoothWatcherServiceProvider = bluetoothWatcherServiceProvider;
  }

  @Override
  public IStartable get() {
    // Each get() asks the provider again; whether the same watcher comes back depends on the
    // watcher's own scope.
    return provideBluetoothWatcherService(bluetoothWatcherServiceProvider.get());
  }

  public static ServiceModule_ProvideBluetoothWatcherServiceFactory create(
      Provider<BluetoothWatcherService> bluetoothWatcherServiceProvider) {
    return new ServiceModule_ProvideBluetoothWatcherServiceFactory(
        bluetoothWatcherServiceProvider);
  }

  public static IStartable provideBluetoothWatcherService(
      BluetoothWatcherService service) {
    // The identity method returns its argument, so this check fails only when the provider itself
    // supplied null.
    return Preconditions.checkNotNull(
        ServiceModule.provideBluetoothWatcherService(service),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
