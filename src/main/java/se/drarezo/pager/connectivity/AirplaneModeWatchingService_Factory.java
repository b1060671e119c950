/*
 * Builds AirplaneModeWatchingService instances for Dagger from an Application provider and an
 * IBxoLog provider. get() resolves both on each call and passes them to newInstance, which runs
 * the constructor. The factory keeps no instance itself, so sharing one service is left to
 * whatever component holds this factory.
 */
package se.drarezo.pager.connectivity;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.utils.logging.IBxoLog;

public final class AirplaneModeWatchingService_Factory implements Factory<AirplaneModeWatchingService> {
  private final Provider<Application> contextProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  public AirplaneModeWatchingService_Factory(Provider<Application> contextProvider,
      Provider<IBxoLog> bxoLogProvider) {
    this.contextProvider = contextProvider;
    this.bxoLogProvider = bxoLogProvider;
  }

  @Override
  public AirplaneModeWatchingService get() {
    return newInstance(contextProvider.get(), bxoLogProvider.get());
  }

  public static AirplaneModeWatchingService_Factory create(Provider<Application> contextProvider,
      Provider<IBxoLog> bxoLogProvider) {
    return new AirplaneModeWatchingService_Factory(contextProvider, bxoLogProvider);
  }

  public static AirplaneModeWatchingService newInstance(Application context, IBxoLog bxoLog) {
    return new AirplaneModeWatchingService(context, bxoLog);
  }
}
