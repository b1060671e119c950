/*
 * Supplies WiFiInfoLogger through Dagger's Factory interface. get resolves the IBxoLog provider on
 * each call and passes it to newInstance, which calls the constructor; create only wraps the
 * provider.
 */
package se.drarezo.pager.connectivity;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.utils.logging.IBxoLog;

public final class WiFiInfoLogger_Factory implements Factory<WiFiInfoLogger> {
  private final Provider<IBxoLog> bxoLogProvider;

  public WiFiInfoLogger_Factory(Provider<IBxoLog> bxoLogProvider) {
    this.bxoLogProvider = bxoLogProvider;
  }

  @Override
  public WiFiInfoLogger get() {
    // Each call builds a new WiFiInfoLogger, so change-tracking state is not shared between
    // instances made here.
    return newInstance(bxoLogProvider.get());
  }

  public static WiFiInfoLogger_Factory create(Provider<IBxoLog> bxoLogProvider) {
    return new WiFiInfoLogger_Factory(bxoLogProvider);
  }

  public static WiFiInfoLogger newInstance(IBxoLog bxoLog) {
    return new WiFiInfoLogger(bxoLog);
  }
}
