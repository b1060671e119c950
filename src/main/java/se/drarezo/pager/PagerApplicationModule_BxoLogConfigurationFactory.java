/*
 * Dagger factory for the log configuration. On each get it takes the Application from its provider
 * and passes it to PagerApplicationModule.bxoLogConfiguration. Nothing is cached between calls.
 */
package se.drarezo.pager;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.drarezo.utils.logging.IBxoLogConfiguration;

public final class PagerApplicationModule_BxoLogConfigurationFactory implements Factory<IBxoLogConfiguration> {
  private final PagerApplicationModule module;

  private final Provider<Application> applicationProvider;

  public PagerApplicationModule_BxoLogConfigurationFactory(PagerApplicationModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public IBxoLogConfiguration get() {
    // The Application is fetched from the provider each time get runs; it is not held from
    // construction.
    return bxoLogConfiguration(module, applicationProvider.get());
  }

  public static PagerApplicationModule_BxoLogConfigurationFactory create(PagerApplicationModule module, Provider<Application> applicationProvider) {
    return new PagerApplicationModule_BxoLogConfigurationFactory(module, applicationProvider);
  }

  public static IBxoLogConfiguration bxoLogConfiguration(PagerApplicationModule instance, Application application) {
    // If the module returns null, this fails with a NullPointerException that carries this
    // message.
    return Preconditions.checkNotNull(instance.bxoLogConfiguration(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
