/*
 * Supplies PowerManagementWhiteListingService to the Dagger graph. create() stores three
 * providers, and each get() call pulls an Application, an IBxoLog and a PowerManager from them,
 * then builds a new service through newInstance. As a result, get() itself returns a new instance
 * every time. newInstance can also be called directly with ready arguments, which bypasses the
 * providers.
 */
package se.drarezo.pager.client;

import android.app.Application;
import android.os.PowerManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.utils.logging.IBxoLog;

public final class PowerManagementWhiteListingService_Factory implements Factory<PowerManagementWhiteListingService> {
  private final Provider<Application> contextProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  private final Provider<PowerManager> powerManagerProvider;

  public PowerManagementWhiteListingService_Factory(Provider<Application> contextProvider,
      Provider<IBxoLog> bxoLogProvider, Provider<PowerManager> powerManagerProvider) {
    this.contextProvider = contextProvider;
    this.bxoLogProvider = bxoLogProvider;
    this.powerManagerProvider = powerManagerProvider;
  }

  @Override
  public PowerManagementWhiteListingService get() {
    // Providers are read in constructor parameter order: context, then log, then power manager.
    return newInstance(contextProvider.get(), bxoLogProvider.get(), powerManagerProvider.get());
  }

  public static PowerManagementWhiteListingService_Factory create(
      Provider<Application> contextProvider, Provider<IBxoLog> bxoLogProvider,
      Provider<PowerManager> powerManagerProvider) {
    return new PowerManagementWhiteListingService_Factory(contextProvider, bxoLogProvider, powerManagerProvider);
  }

  public static PowerManagementWhiteListingService newInstance(Application context, IBxoLog bxoLog,
      PowerManager powerManager) {
    return new PowerManagementWhiteListingService(context, bxoLog, powerManager);
  }
}
