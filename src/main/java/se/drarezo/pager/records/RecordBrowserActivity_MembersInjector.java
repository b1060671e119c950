/*
 * Dagger members injector for RecordBrowserActivity that holds providers for the RPC client and
 * the log. On injectMembers it assigns one value from each, rpcClient first and then log, through
 * static setters that can also assign either field alone.
 */
package se.drarezo.pager.records;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.drarezo.pager.client.RpcClient;
import se.drarezo.utils.logging.IBxoLog;

public final class RecordBrowserActivity_MembersInjector
    implements MembersInjector<RecordBrowserActivity> {
  private final Provider<RpcClient> rpcClientProvider;
  private final Provider<IBxoLog> logProvider;

  public RecordBrowserActivity_MembersInjector(
      Provider<RpcClient> rpcClientProvider, Provider<IBxoLog> logProvider) {
    this.rpcClientProvider = rpcClientProvider;
    this.logProvider = logProvider;
  }

  public static MembersInjector<RecordBrowserActivity> create(
      Provider<RpcClient> rpcClientProvider, Provider<IBxoLog> logProvider) {
    return new RecordBrowserActivity_MembersInjector(rpcClientProvider, logProvider);
  }

  /**
   * Calls get() on both providers on every injection, so repeated injection can hand out new
   * instances unless the bindings are scoped.
   */
  @Override
  public void injectMembers(RecordBrowserActivity instance) {
    injectRpcClient(instance, rpcClientProvider.get());
    injectLog(instance, logProvider.get());
  }

  public static void injectRpcClient(RecordBrowserActivity instance, RpcClient rpcClient) {
    instance.rpcClient = rpcClient;
  }

  public static void injectLog(RecordBrowserActivity instance, IBxoLog log) {
    instance.log = log;
  }
}
