/*
 * Builds MotionMonitoringService from a SensorManager and a logger obtained from providers. get()
 * resolves both on each call and constructs a new service. create() wraps the providers, and
 * newInstance() takes values already resolved.
 */
package se.drarezo.pager.emb;

import android.hardware.SensorManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.utils.logging.IBxoLog;

public final class MotionMonitoringService_Factory implements Factory<MotionMonitoringService> {
  private final Provider<SensorManager> sensorManagerProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  public MotionMonitoringService_Factory(Provider<SensorManager> sensorManagerProvider,
      Provider<IBxoLog> bxoLogProvider) {
    this.sensorManagerProvider = sensorManagerProvider;
    this.bxoLogProvider = bxoLogProvider;
  }

  @Override
  public MotionMonitoringService get() {
    // Both providers are consulted on every call, so nothing is cached between the services this
    // factory returns.
    return newInstance(sensorManagerProvider.get(), bxoLogProvider.get());
  }

  public static MotionMonitoringService_Factory create(
      Provider<SensorManager> sensorManagerProvider, Provider<IBxoLog> bxoLogProvider) {
    return new MotionMonitoringService_Factory(sensorManagerProvider, bxoLogProvider);
  }

  public static MotionMonitoringService newInstance(SensorManager sensorManager, IBxoLog bxoLog) {
    return new MotionMonitoringService(sensorManager, bxoLog);
  }
}
