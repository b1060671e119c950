/*
 * Builds PrefsMonitor for injection. get() takes an Application and an IBxoLog from their
 * providers and constructs a new monitor each time. Each monitor registers its own preference
 * listener in its constructor, and PrefsMonitor is marked @Singleton.
 */
package se.drarezo.utils.android;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.utils.logging.IBxoLog;

public final class PrefsMonitor_Factory implements Factory<PrefsMonitor> {
  private final Provider<Application> applicationProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  public PrefsMonitor_Factory(Provider<Application> applicationProvider, Provider<IBxoLog> bxoLogProvider) {
    this.applicationProvider = applicationProvider;
    this.bxoLogProvider = bxoLogProvider;
  }

  @Override
  public PrefsMonitor get() {
    return newInstance(applicationProvider.get(), bxoLogProvider.get());
  }

  public static PrefsMonitor_Factory create(Provider<Application> applicationProvider, Provider<IBxoLog> bxoLogProvider) {
    return new PrefsMonitor_Factory(applicationProvider, bxoLogProvider);
  }

  /**
   * Skips the providers, for callers that already hold both values.
   */
  public static PrefsMonitor newInstance(Application application, IBxoLog bxoLog) {
    return new PrefsMonitor(application, bxoLog);
  }
}
