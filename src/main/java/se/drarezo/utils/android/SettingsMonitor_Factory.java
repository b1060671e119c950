/*
 * Dagger factory that builds a SettingsMonitor from an Application provider and an IBxoLog
 * provider: the injector calls create once and then get for each instance, while newInstance
 * builds one directly from two values.
 */
package se.drarezo.utils.android;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.utils.logging.IBxoLog;

public final class SettingsMonitor_Factory implements Factory<SettingsMonitor> {
  private final Provider<Application> contextProvider;

  private final Provider<IBxoLog> logProvider;

  public SettingsMonitor_Factory(Provider<Application> contextProvider, Provider<IBxoLog> logProvider) {
    this.contextProvider = contextProvider;
    this.logProvider = logProvider;
  }

  @Override
  public SettingsMonitor get() {
    // Both providers are asked again on each call.
    return newInstance(contextProvider.get(), logProvider.get());
  }

  public static SettingsMonitor_Factory create(Provider<Application> contextProvider, Provider<IBxoLog> logProvider) {
    return new SettingsMonitor_Factory(contextProvider, logProvider);
  }

  public static SettingsMonitor newInstance(Application context, IBxoLog log) {
    return new SettingsMonitor(context, log);
  }
}
