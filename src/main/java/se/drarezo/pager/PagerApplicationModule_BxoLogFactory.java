/*
 * Dagger factory for the log. Each get resolves the Application and then the log configuration
 * from their providers, in that order, and passes both to PagerApplicationModule.bxoLog. The
 * static bxoLog lets a caller supply both values directly, without providers.
 */
package se.drarezo.pager;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.drarezo.utils.logging.IBxoLog;
import se.drarezo.utils.logging.IBxoLogConfiguration;

public final class PagerApplicationModule_BxoLogFactory implements Factory<IBxoLog> {
  private final PagerApplicationModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<IBxoLogConfiguration> iBxoLogConfigurationProvider;

  public PagerApplicationModule_BxoLogFactory(PagerApplicationModule module, Provider<Application> applicationProvider, Provider<IBxoLogConfiguration> iBxoLogConfigurationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.iBxoLogConfigurationProvider = iBxoLogConfigurationProvider;
  }

  @Override
  public IBxoLog get() {
    // Arguments are evaluated left to right, so the Application provider runs before the
    // configuration provider.
    return bxoLog(module, applicationProvider.get(), iBxoLogConfigurationProvider.get());
  }

  public static PagerApplicationModule_BxoLogFactory create(PagerApplicationModule module, Provider<Application> applicationProvider, Provider<IBxoLogConfiguration> iBxoLogConfigurationProvider) {
    return new PagerApplicationModule_BxoLogFactory(module, applicationProvider, iBxoLogConfigurationProvider);
  }

  public static IBxoLog bxoLog(PagerApplicationModule instance, Application application, IBxoLogConfiguration iBxoLogConfiguration) {
    // If the module returns null, this throws a NullPointerException instead of handing back a
    // null log.
    return Preconditions.checkNotNull(instance.bxoLog(application, iBxoLogConfiguration), "Cannot return null from a non-@Nullable @Provides method");
  }
}
