/*
 * Dagger factory that contributes NfcWatcherService to the IStartable set. get() resolves the
 * watcher from its provider, passes it unchanged through ServiceModule, and returns it after a
 * null check.
 */
package se.drarezo.pager.client;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.drarezo.pager.connectivity.NfcWatcherService;

public final class ServiceModule_ProvideNfcWatcherServiceFactory implements Factory<IStartable> {
  private final Provider<NfcWatcherService> nfcWatcherServiceProvider;

  public ServiceModule_ProvideNfcWatcherServiceFactory(
      Provider<NfcWatcherService> nfcWatcherServiceProvider) {
    this.nfcWatcherServiceProvider = nfcWatcherServiceProvider;
  }

  @Override
  public IStartable get() {
    // The provider is queried on each call, not once at construction.
    return provideNfcWatcherService(nfcWatcherServiceProvider.get());
  }

  public static ServiceModule_ProvideNfcWatcherServiceFactory create(
      Provider<NfcWatcherService> nfcWatcherServiceProvider) {
    return new ServiceModule_ProvideNfcWatcherServiceFactory(nfcWatcherServiceProvider);
  }

  public static IStartable provideNfcWatcherService(NfcWatcherService service) {
    // A null result throws a NullPointerException here, so the set never holds a null NFC watcher.
    return Preconditions.checkNotNull(
        ServiceModule.provideNfcWatcherService(service),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
