/*
 * Creates TagDatabase objects for Dagger by taking an RpcClient and an IBxoLog from its providers
 * and passing them to the @Inject constructor. get builds a new instance on every call, so sharing
 * one database relies on the component scoping it.
 */
package se.drarezo.pager.tags;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.pager.client.RpcClient;
import se.drarezo.utils.logging.IBxoLog;

public final class TagDatabase_Factory implements Factory<TagDatabase> {
  private final Provider<RpcClient> clientProvider;

  private final Provider<IBxoLog> logProvider;

  public TagDatabase_Factory(Provider<RpcClient> clientProvider, Provider<IBxoLog> logProvider) {
    this.clientProvider = clientProvider;
    this.logProvider = logProvider;
  }

  @Override
  public TagDatabase get() {
    return newInstance(clientProvider.get(), logProvider.get());
  }

  public static TagDatabase_Factory create(Provider<RpcClient> clientProvider,
      Provider<IBxoLog> logProvider) {
    return new TagDatabase_Factory(clientProvider, logProvider);
  }

  /**
   * Builds a database from values already at hand, bypassing the providers.
   */
  public static TagDatabase newInstance(RpcClient client, IBxoLog log) {
    return new TagDatabase(client, log);
  }
}
