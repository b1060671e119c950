/*
 * Builds DefaultScheduleRpcClient instances for Dagger from two providers. Each get() fetches an
 * RpcClient and an IBxoLog from the providers and builds a new client with them.
 */
package se.drarezo.pager.schedule;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.pager.client.RpcClient;
import se.drarezo.utils.logging.IBxoLog;

public final class DefaultScheduleRpcClient_Factory implements Factory<DefaultScheduleRpcClient> {
  private final Provider<RpcClient> clientProvider;
  private final Provider<IBxoLog> bxoLogProvider;

  public DefaultScheduleRpcClient_Factory(Provider<RpcClient> clientProvider,
      Provider<IBxoLog> bxoLogProvider) {  
    this.clientProvider = clientProvider;
    this.bxoLogProvider = bxoLogProvider;
  }

  @Override
  public DefaultScheduleRpcClient get() {    
    // Nothing is cached here: each call asks both providers again and returns a new client.
    return newInstance(clientProvider.get(), bxoLogProvider.get());
  }

  public static DefaultScheduleRpcClient_Factory create(Provider<RpcClient> clientProvider,
      Provider<IBxoLog> bxoLogProvider) {  
    return new DefaultScheduleRpcClient_Factory(clientProvider, bxoLogProvider);
  }

  /** Proxies {@link DefaultScheduleRpcClient#DefaultScheduleRpcClient} */
  public static DefaultScheduleRpcClient newInstance(RpcClient client, IBxoLog bxoLog) {  
    // Calls the constructor directly with the given arguments, without using the providers.
    return new DefaultScheduleRpcClient(client, bxoLog);
  }
}
