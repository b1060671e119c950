/*
 * Supplies RpcClient objects to Dagger. get() pulls one value from each of the three providers and
 * passes them to newInstance, which calls the RpcClient constructor. create() only stores the
 * providers, so no dependency is resolved until get() runs. This class keeps no instance, so each
 * get() constructs a fresh RpcClient.
 */
package se.drarezo.pager.client;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.utils.scheduler.ISchedulerService;

public final class RpcClient_Factory implements Factory<RpcClient> {
  private final Provider<FlexClientProvider> clientProvider;

  private final Provider<Application> contextProvider;

  private final Provider<ISchedulerService> schedulerProvider;

  public RpcClient_Factory(
      Provider<FlexClientProvider> clientProvider,
      Provider<Application> contextProvider,
      Provider<ISchedulerService> schedulerProvider) {
    this.clientProvider = clientProvider;
    this.contextProvider = contextProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public RpcClient get() {
    // The provider values must be passed in the same order as the RpcClient constructor
    // parameters: client provider, application, then scheduler.
    return newInstance(clientProvider.get(), contextProvider.get(), schedulerProvider.get());
  }

  public static RpcClient_Factory create(
      Provider<FlexClientProvider> clientProvider,
      Provider<Application> contextProvider,
      Provider<ISchedulerService> schedulerProvider) {
    return new RpcClient_Factory(clientProvider, contextProvider, schedulerProvider);
  }

  /**
   * Static path for callers that already hold resolved dependencies and do not need to go through
   * providers.
   */
  public static RpcClient newInstance(
      FlexClientProvider clientProvider,
      Application context,
      ISchedulerService schedulerService) {
    return new RpcClient(clientProvider, context, schedulerService);
  }
}
