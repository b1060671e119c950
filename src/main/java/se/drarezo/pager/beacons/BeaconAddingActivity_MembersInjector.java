/*
 * Sets the injected fields of a BeaconAddingActivity for Dagger. Each injectMembers call asks both
 * providers for a value, RpcClient first and then the log, and writes them straight into the
 * activity's fields. The static inject methods let a caller set one field without holding an
 * injector.
 */
package se.drarezo.pager.beacons;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.drarezo.pager.client.RpcClient;
import se.drarezo.utils.logging.IBxoLog;

public final class BeaconAddingActivity_MembersInjector implements MembersInjector<BeaconAddingActivity> {
  private final Provider<RpcClient> rpcClientProvider;

  private final Provider<IBxoLog> logProvider;

  public BeaconAddingActivity_MembersInjector(Provider<RpcClient> rpcClientProvider,
      Provider<IBxoLog> logProvider) {
    this.rpcClientProvider = rpcClientProvider;
    this.logProvider = logProvider;
  }

  public static MembersInjector<BeaconAddingActivity> create(
      Provider<RpcClient> rpcClientProvider, Provider<IBxoLog> logProvider) {
    return new BeaconAddingActivity_MembersInjector(rpcClientProvider, logProvider);
  }

  @Override
  public void injectMembers(BeaconAddingActivity instance) {
    injectRpcClient(instance, rpcClientProvider.get());
    injectLog(instance, logProvider.get());
  }

  /**
   * Writes the field directly, so the field must not be private.
   */
  public static void injectRpcClient(BeaconAddingActivity instance, RpcClient rpcClient) {
    instance.rpcClient = rpcClient;
  }

  /**
   * No null check is made, so a null from the provider is stored as is.
   */
  public static void injectLog(BeaconAddingActivity instance, IBxoLog log) {
    instance.log = log;
  }
}
