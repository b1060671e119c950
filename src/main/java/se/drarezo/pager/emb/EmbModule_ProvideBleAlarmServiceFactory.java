/*
 * Wraps BleAlarmService as an IStartable contribution: get() asks the provider for a service,
 * passes it through EmbModule.provideBleAlarmService and checks the result.
 */
package se.drarezo.pager.emb;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.drarezo.pager.client.IStartable;

public final class EmbModule_ProvideBleAlarmServiceFactory implements Factory<IStartable> {
  private final Provider<BleAlarmService> bleAlarmServiceProvider;

  public EmbModule_ProvideBleAlarmServiceFactory(
      Provider<BleAlarmService> bleAlarmServiceProvider) {
    this.bleAlarmServiceProvider = bleAlarmServiceProvider;
  }

  @Override
  public IStartable get() {
    return provideBleAlarmService(bleAlarmServiceProvider.get());
  }

  public static EmbModule_ProvideBleAlarmServiceFactory create(
      Provider<BleAlarmService> bleAlarmServiceProvider) {
    return new EmbModule_ProvideBleAlarmServiceFactory(bleAlarmServiceProvider);
  }

  public static IStartable provideBleAlarmService(BleAlarmService bleAlarmService) {
    // A null from the module method fails here with a NullPointerException instead of entering the
    // IStartable set. The module method returns its argument, so this happens only if the provider
    // itself yielded null.
    return Preconditions.checkNotNull(EmbModule.provideBleAlarmService(bleAlarmService),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
