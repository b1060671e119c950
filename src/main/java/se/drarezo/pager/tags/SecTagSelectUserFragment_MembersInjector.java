/*
 * Sets the two @Inject fields of SecTagSelectUserFragment, prefs and rpcClient, from Dagger
 * providers held by the injector. injectMembers pulls one value from each provider and passes it
 * to a static per-field setter, and either setter can also be called on its own.
 */
package se.drarezo.pager.tags;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.drarezo.pager.client.RpcClient;

public final class SecTagSelectUserFragment_MembersInjector implements MembersInjector<SecTagSelectUserFragment> {
  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<RpcClient> rpcClientProvider;

  public SecTagSelectUserFragment_MembersInjector(Provider<SharedPreferences> prefsProvider,
      Provider<RpcClient> rpcClientProvider) {
    this.prefsProvider = prefsProvider;
    this.rpcClientProvider = rpcClientProvider;
  }

  public static MembersInjector<SecTagSelectUserFragment> create(
      Provider<SharedPreferences> prefsProvider, Provider<RpcClient> rpcClientProvider) {
    return new SecTagSelectUserFragment_MembersInjector(prefsProvider, rpcClientProvider);
  }

  @Override
  public void injectMembers(SecTagSelectUserFragment instance) {
    // Both fields must be set before onCreate, because it calls rpcClient.createScope right after
    // injection.
    injectPrefs(instance, prefsProvider.get());
    injectRpcClient(instance, rpcClientProvider.get());
  }

  public static void injectPrefs(SecTagSelectUserFragment instance, SharedPreferences prefs) {
    instance.prefs = prefs;
  }

  public static void injectRpcClient(SecTagSelectUserFragment instance, RpcClient rpcClient) {
    instance.rpcClient = rpcClient;
  }
}
