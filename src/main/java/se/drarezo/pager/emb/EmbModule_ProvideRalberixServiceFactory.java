/*
 * Resolves a RalberixService on each get() call and routes it through
 * EmbModule.provideRalberixService, returning it typed as IStartable. The static
 * provideRalberixService checks the module's result with Preconditions, so a null fails at once
 * with a NullPointerException instead of reaching the set.
 */
package se.drarezo.pager.emb;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.drarezo.pager.ralberix.RalberixService;
import se.drarezo.pager.client.IStartable;

/**
 * Exposes RalberixService, which lives in another package, as one of the IStartable entries
 * contributed by EmbModule.
 */
public final class EmbModule_ProvideRalberixServiceFactory implements Factory<IStartable> {
  private final Provider<RalberixService> ralberixServiceProvider;

  public EmbModule_ProvideRalberixServiceFactory(
      Provider<RalberixService> ralberixServiceProvider) {
    this.ralberixServiceProvider = ralberixServiceProvider;
  }

  @Override
  public IStartable get() {
    return provideRalberixService(ralberixServiceProvider.get());
  }

  public static EmbModule_ProvideRalberixServiceFactory create(
      Provider<RalberixService> ralberixServiceProvider) {
    return new EmbModule_ProvideRalberixServiceFactory(ralberixServiceProvider);
  }

  /**
   * Callers that already hold a RalberixService can use this method directly without building the
   * factory.
   */
  public static IStartable provideRalberixService(RalberixService ralberixService) {
    return Preconditions.checkNotNull(EmbModule.provideRalberixService(ralberixService),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
