/*
 * Builds CachingFileProvider instances by pulling the application, a RemoteFileProvider and a log
 * from three providers each time get is called. The static create and newInstance methods let
 * callers either wrap providers into a factory or construct an instance directly from ready
 * objects.
 */
package se.drarezo.pager.notifier;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.utils.logging.IBxoLog;

public final class CachingFileProvider_Factory implements Factory<CachingFileProvider> {
  /**
   * Consulted on every get call, so each instance receives whatever this provider returns at that
   * moment; the factory itself keeps no instance.
   */
  private final Provider<Application> contextProvider;

  private final Provider<RemoteFileProvider> remoteFileProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  public CachingFileProvider_Factory(
      Provider<Application> contextProvider,
      Provider<RemoteFileProvider> remoteFileProvider,
      Provider<IBxoLog> bxoLogProvider) {
    this.contextProvider = contextProvider;
    this.remoteFileProvider = remoteFileProvider;
    this.bxoLogProvider = bxoLogProvider;
  }

  @Override
  public CachingFileProvider get() {
    // Resolves the providers in constructor order: context, remote provider, then log.
    return newInstance(contextProvider.get(), remoteFileProvider.get(), bxoLogProvider.get());
  }

  public static CachingFileProvider_Factory create(
      Provider<Application> contextProvider,
      Provider<RemoteFileProvider> remoteFileProvider,
      Provider<IBxoLog> bxoLogProvider) {
    return new CachingFileProvider_Factory(contextProvider, remoteFileProvider, bxoLogProvider);
  }

  public static CachingFileProvider newInstance(
      Application context, RemoteFileProvider remoteFileProvider, IBxoLog bxoLog) {
    return new CachingFileProvider(context, remoteFileProvider, bxoLog);
  }
}
