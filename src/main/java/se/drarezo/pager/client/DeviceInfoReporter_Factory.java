/*
 * Supplies DeviceInfoReporter objects through the dependency-injection Factory interface and keeps
 * one Provider for each constructor argument. get() takes a fresh Application, IBxoLog and
 * FlexClientProvider from these providers and passes them to newInstance, which calls the
 * constructor directly.
 */
package se.drarezo.pager.client;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.utils.logging.IBxoLog;

public final class DeviceInfoReporter_Factory implements Factory<DeviceInfoReporter> {
  private final Provider<Application> contextProvider;

  private final Provider<IBxoLog> logProvider;

  private final Provider<FlexClientProvider> clientProvider;

  public DeviceInfoReporter_Factory(Provider<Application> contextProvider,
      Provider<IBxoLog> logProvider, Provider<FlexClientProvider> clientProvider) {
    this.contextProvider = contextProvider;
    this.logProvider = logProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public DeviceInfoReporter get() {
    // Each call asks all three providers again and builds a new reporter, because this factory
    // keeps no instance of its own.
    return newInstance(contextProvider.get(), logProvider.get(), clientProvider.get());
  }

  public static DeviceInfoReporter_Factory create(Provider<Application> contextProvider,
      Provider<IBxoLog> logProvider, Provider<FlexClientProvider> clientProvider) {
    return new DeviceInfoReporter_Factory(contextProvider, logProvider, clientProvider);
  }

  public static DeviceInfoReporter newInstance(Application context, IBxoLog log,
      FlexClientProvider clientProvider) {
    return new DeviceInfoReporter(context, log, clientProvider);
  }
}
