/*
 * Builds ConnectivityWatcherService instances for Dagger from five providers: the Application, a
 * FlexClientProvider, the ConnectivityManager, a ConnectivityEnabler and the log. get() resolves
 * each provider once per call and hands the values, in constructor order, to newInstance, which
 * runs the constructor. create wraps the providers without resolving them. The factory keeps no
 * instance, so the single shared service that @Singleton asks for relies on the component caching
 * it.
 */
package se.drarezo.pager.connectivity;

import android.app.Application;
import android.net.ConnectivityManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.pager.client.FlexClientProvider;
import se.drarezo.utils.logging.IBxoLog;

public final class ConnectivityWatcherService_Factory implements Factory<ConnectivityWatcherService> {
  private final Provider<Application> contextProvider;

  /**
   * A Provider of the FlexClientProvider object, which the service itself later asks for the
   * current client; unlike its siblings, the field name lacks the Provider suffix.
   */
  private final Provider<FlexClientProvider> flexClientProvider;

  private final Provider<ConnectivityManager> connectivityManagerProvider;

  private final Provider<ConnectivityEnabler> connectivityEnablerProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  public ConnectivityWatcherService_Factory(Provider<Application> contextProvider,
      Provider<FlexClientProvider> flexClientProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<ConnectivityEnabler> connectivityEnablerProvider,
      Provider<IBxoLog> bxoLogProvider) {
    this.contextProvider = contextProvider;
    this.flexClientProvider = flexClientProvider;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.connectivityEnablerProvider = connectivityEnablerProvider;
    this.bxoLogProvider = bxoLogProvider;
  }

  @Override
  public ConnectivityWatcherService get() {
    // Each call builds a new service with newly resolved dependencies.
    return newInstance(contextProvider.get(), flexClientProvider.get(), connectivityManagerProvider.get(), connectivityEnablerProvider.get(), bxoLogProvider.get());
  }

  public static ConnectivityWatcherService_Factory create(Provider<Application> contextProvider,
      Provider<FlexClientProvider> flexClientProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<ConnectivityEnabler> connectivityEnablerProvider,
      Provider<IBxoLog> bxoLogProvider) {
    return new ConnectivityWatcherService_Factory(contextProvider, flexClientProvider, connectivityManagerProvider, connectivityEnablerProvider, bxoLogProvider);
  }

  public static ConnectivityWatcherService newInstance(Application context,
      FlexClientProvider flexClientProvider, ConnectivityManager connectivityManager,
      ConnectivityEnabler connectivityEnabler, IBxoLog bxoLog) {
    return new ConnectivityWatcherService(context, flexClientProvider, connectivityManager, connectivityEnabler, bxoLog);
  }
}
