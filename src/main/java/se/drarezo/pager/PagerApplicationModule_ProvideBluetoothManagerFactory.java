/*
 * Dagger factory for the BluetoothManager. get passes the stored module to the static
 * provideBluetoothManager, which calls the module's method of the same name.
 */
package se.drarezo.pager;

import android.bluetooth.BluetoothManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PagerApplicationModule_ProvideBluetoothManagerFactory implements Factory<BluetoothManager> {
  private final PagerApplicationModule module;

  public PagerApplicationModule_ProvideBluetoothManagerFactory(PagerApplicationModule module) {
    this.module = module;
  }

  @Override
  public BluetoothManager get() {
    return provideBluetoothManager(module);
  }

  public static PagerApplicationModule_ProvideBluetoothManagerFactory create(PagerApplicationModule module) {
    return new PagerApplicationModule_ProvideBluetoothManagerFactory(module);
  }

  public static BluetoothManager provideBluetoothManager(PagerApplicationModule instance) {
    // A module that returns null, for example on a device where the service is absent, makes this
    // throw a NullPointerException.
    return Preconditions.checkNotNull(instance.provideBluetoothManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
