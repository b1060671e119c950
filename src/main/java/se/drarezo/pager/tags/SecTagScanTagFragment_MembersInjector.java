/*
 * Fills the four @Inject fields of SecTagScanTagFragment from Dagger providers. The injector holds
 * one Provider per field, and injectMembers takes a value from each and hands it to the matching
 * static setter. The setters write the protected fields directly, which works because this class
 * shares the fragment's package.
 */
package se.drarezo.pager.tags;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.drarezo.pager.client.RpcClient;

public final class SecTagScanTagFragment_MembersInjector implements MembersInjector<SecTagScanTagFragment> {
  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<ForegroundTagReader> tagReaderProvider;

  private final Provider<SecTagCommunicator> secTagCommunicatorProvider;

  private final Provider<RpcClient> rpcClientProvider;

  public SecTagScanTagFragment_MembersInjector(Provider<SharedPreferences> prefsProvider,
      Provider<ForegroundTagReader> tagReaderProvider,
      Provider<SecTagCommunicator> secTagCommunicatorProvider,
      Provider<RpcClient> rpcClientProvider) {
    this.prefsProvider = prefsProvider;
    this.tagReaderProvider = tagReaderProvider;
    this.secTagCommunicatorProvider = secTagCommunicatorProvider;
    this.rpcClientProvider = rpcClientProvider;
  }

  /**
   * Static factory with the same arguments as the constructor; it adds no caching.
   */
  public static MembersInjector<SecTagScanTagFragment> create(
      Provider<SharedPreferences> prefsProvider, Provider<ForegroundTagReader> tagReaderProvider,
      Provider<SecTagCommunicator> secTagCommunicatorProvider,
      Provider<RpcClient> rpcClientProvider) {
    return new SecTagScanTagFragment_MembersInjector(prefsProvider, tagReaderProvider, secTagCommunicatorProvider, rpcClientProvider);
  }

  @Override
  public void injectMembers(SecTagScanTagFragment instance) {
    // Fields are set in declaration order, and each get() call yields whatever instance the
    // provider's binding supplies.
    injectPrefs(instance, prefsProvider.get());
    injectTagReader(instance, tagReaderProvider.get());
    injectSecTagCommunicator(instance, secTagCommunicatorProvider.get());
    injectRpcClient(instance, rpcClientProvider.get());
  }

  /**
   * Usable on its own to set a single field without building an injector.
   */
  public static void injectPrefs(SecTagScanTagFragment instance, SharedPreferences prefs) {
    instance.prefs = prefs;
  }

  public static void injectTagReader(SecTagScanTagFragment instance, ForegroundTagReader tagReader) {
    instance.tagReader = tagReader;
  }

  public static void injectSecTagCommunicator(SecTagScanTagFragment instance,
      SecTagCommunicator secTagCommunicator) {
    instance.secTagCommunicator = secTagCommunicator;
  }

  public static void injectRpcClient(SecTagScanTagFragment instance, RpcClient rpcClient) {
    instance.rpcClient = rpcClient;
  }
}
