/*
 * Builds PermissionRequestingService for the Dagger graph. create() stores the two providers, and
 * each get() pulls a fresh Application and IBxoLog from them and constructs a new service through
 * newInstance.
 */
package se.drarezo.pager.client;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.utils.logging.IBxoLog;

public final class PermissionRequestingService_Factory implements Factory<PermissionRequestingService> {
  private final Provider<Application> contextProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  public PermissionRequestingService_Factory(Provider<Application> contextProvider,
      Provider<IBxoLog> bxoLogProvider) {
    this.contextProvider = contextProvider;
    this.bxoLogProvider = bxoLogProvider;
  }

  @Override
  public PermissionRequestingService get() {
    return newInstance(contextProvider.get(), bxoLogProvider.get());
  }

  public static PermissionRequestingService_Factory create(
      Provider<Application> contextProvider, Provider<IBxoLog> bxoLogProvider) {
    return new PermissionRequestingService_Factory(contextProvider, bxoLogProvider);
  }

  public static PermissionRequestingService newInstance(Application context, IBxoLog bxoLog) {
    // Being in the same package lets it call the constructor, which has no public modifier.
    return new PermissionRequestingService(context, bxoLog);
  }
}
