/*
 * Builds AppInstaller instances from providers of the application, a log and a FlexClientProvider,
 * resolved afresh on each get call. Because the AppInstaller constructor registers a broadcast
 * receiver on the application, each instance built here adds another registered receiver.
 */
package se.drarezo.pager.provisioning;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.pager.client.FlexClientProvider;
import se.drarezo.utils.logging.IBxoLog;

public final class AppInstaller_Factory implements Factory<AppInstaller> {
  private final Provider<Application> contextProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  private final Provider<FlexClientProvider> flexClientProvider;

  public AppInstaller_Factory(
      Provider<Application> contextProvider,
      Provider<IBxoLog> bxoLogProvider,
      Provider<FlexClientProvider> flexClientProvider) {
    this.contextProvider = contextProvider;
    this.bxoLogProvider = bxoLogProvider;
    this.flexClientProvider = flexClientProvider;
  }

  @Override
  public AppInstaller get() {
    // The argument order differs from the field order: the log comes before the
    // FlexClientProvider, matching the AppInstaller constructor.
    return newInstance(contextProvider.get(), bxoLogProvider.get(), flexClientProvider.get());
  }

  public static AppInstaller_Factory create(
      Provider<Application> contextProvider,
      Provider<IBxoLog> bxoLogProvider,
      Provider<FlexClientProvider> flexClientProvider) {
    return new AppInstaller_Factory(contextProvider, bxoLogProvider, flexClientProvider);
  }

  public static AppInstaller newInstance(
      Application context, IBxoLog bxoLog, FlexClientProvider flexClientProvider) {
    return new AppInstaller(context, bxoLog, flexClientProvider);
  }
}
