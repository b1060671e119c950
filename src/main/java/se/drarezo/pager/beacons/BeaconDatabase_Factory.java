/*
 * Builds BeaconDatabase objects for Dagger from a provider of RpcClient and one of IBxoLog. get
 * pulls a value from each provider on every call and passes them to newInstance, which calls the
 * constructor; this class keeps no BeaconDatabase between calls.
 */
package se.drarezo.pager.beacons;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.pager.client.RpcClient;
import se.drarezo.utils.logging.IBxoLog;

public final class BeaconDatabase_Factory implements Factory<BeaconDatabase> {
  private final Provider<RpcClient> clientProvider;

  private final Provider<IBxoLog> logProvider;

  public BeaconDatabase_Factory(Provider<RpcClient> clientProvider,
      Provider<IBxoLog> logProvider) {
    this.clientProvider = clientProvider;
    this.logProvider = logProvider;
  }

  @Override
  public BeaconDatabase get() {
    return newInstance(clientProvider.get(), logProvider.get());
  }

  public static BeaconDatabase_Factory create(Provider<RpcClient> clientProvider,
      Provider<IBxoLog> logProvider) {
    return new BeaconDatabase_Factory(clientProvider, logProvider);
  }

  /**
   * Lets a caller build a BeaconDatabase from ready values without providers.
   */
  public static BeaconDatabase newInstance(RpcClient client, IBxoLog log) {
    return new BeaconDatabase(client, log);
  }
}
