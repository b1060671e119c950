/*
 * Builds ApplicationActivityContext objects for Dagger from a TelephonyManager provider and a
 * BatteryManager provider. Both providers are stored at construction. Each get() resolves them and
 * hands the two managers to the constructor through newInstance(), returning a new object every
 * time.
 */
package se.drarezo.pager.client;

import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApplicationActivityContext_Factory implements Factory<ApplicationActivityContext> {
  private final Provider<TelephonyManager> telephonyManagerProvider;

  private final Provider<BatteryManager> batteryManagerProvider;

  public ApplicationActivityContext_Factory(Provider<TelephonyManager> telephonyManagerProvider,
      Provider<BatteryManager> batteryManagerProvider) {
    this.telephonyManagerProvider = telephonyManagerProvider;
    this.batteryManagerProvider = batteryManagerProvider;
  }

  @Override
  public ApplicationActivityContext get() {
    return newInstance(telephonyManagerProvider.get(), batteryManagerProvider.get());
  }

  public static ApplicationActivityContext_Factory create(
      Provider<TelephonyManager> telephonyManagerProvider,
      Provider<BatteryManager> batteryManagerProvider) {
    return new ApplicationActivityContext_Factory(telephonyManagerProvider, batteryManagerProvider);
  }

  /**
   * A static entry point for callers that already hold both managers. It bypasses the providers
   * entirely.
   */
  public static ApplicationActivityContext newInstance(TelephonyManager telephonyManager,
      BatteryManager batteryManager) {
    return new ApplicationActivityContext(telephonyManager, batteryManager);
  }
}
