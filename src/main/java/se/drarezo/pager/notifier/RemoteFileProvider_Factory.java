/*
 * Builds RemoteFileProvider instances by resolving a FlexClientProvider, the application and a log
 * from their providers on each get call. create wraps providers into a factory without resolving
 * them, and newInstance constructs directly from ready objects, which get delegates to.
 */
package se.drarezo.pager.notifier;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.pager.client.FlexClientProvider;
import se.drarezo.utils.logging.IBxoLog;

public final class RemoteFileProvider_Factory implements Factory<RemoteFileProvider> {
  /**
   * The same FlexClientProvider type also feeds AppInstaller, whose hash downloads go through its
   * file transfer client.
   */
  private final Provider<FlexClientProvider> flexClientProvider;

  private final Provider<Application> contextProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  public RemoteFileProvider_Factory(
      Provider<FlexClientProvider> flexClientProvider,
      Provider<Application> contextProvider,
      Provider<IBxoLog> bxoLogProvider) {
    this.flexClientProvider = flexClientProvider;
    this.contextProvider = contextProvider;
    this.bxoLogProvider = bxoLogProvider;
  }

  @Override
  public RemoteFileProvider get() {
    // Resolves the providers in constructor order, with the client provider first.
    return newInstance(flexClientProvider.get(), contextProvider.get(), bxoLogProvider.get());
  }

  public static RemoteFileProvider_Factory create(
      Provider<FlexClientProvider> flexClientProvider,
      Provider<Application> contextProvider,
      Provider<IBxoLog> bxoLogProvider) {
    return new RemoteFileProvider_Factory(flexClientProvider, contextProvider, bxoLogProvider);
  }

  public static RemoteFileProvider newInstance(
      FlexClientProvider flexClientProvider, Application context, IBxoLog bxoLog) {
    return new RemoteFileProvider(flexClientProvider, context, bxoLog);
  }
}
