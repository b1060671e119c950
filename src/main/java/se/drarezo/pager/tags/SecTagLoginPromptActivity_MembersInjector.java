/*
 * Fills the tag reader, secure-tag communicator and RPC client fields of SecTagLoginPromptActivity
 * from three providers. injectMembers takes one value from each provider, in that order, and
 * assigns it through the static inject methods. Those methods write the fields directly, so the
 * fields have to be visible within the package. Each call fetches fresh values, so whether
 * activities share instances depends on the providers.
 */
package se.drarezo.pager.tags;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.drarezo.pager.client.RpcClient;

public final class SecTagLoginPromptActivity_MembersInjector
    implements MembersInjector<SecTagLoginPromptActivity> {
  private final Provider<ForegroundTagReader> tagReaderProvider;

  private final Provider<SecTagCommunicator> secTagCommunicatorProvider;

  private final Provider<RpcClient> rpcClientProvider;

  public SecTagLoginPromptActivity_MembersInjector(
      Provider<ForegroundTagReader> tagReaderProvider,
      Provider<SecTagCommunicator> secTagCommunicatorProvider,
      Provider<RpcClient> rpcClientProvider) {
    this.tagReaderProvider = tagReaderProvider;
    this.secTagCommunicatorProvider = secTagCommunicatorProvider;
    this.rpcClientProvider = rpcClientProvider;
  }

  public static MembersInjector<SecTagLoginPromptActivity> create(
      Provider<ForegroundTagReader> tagReaderProvider,
      Provider<SecTagCommunicator> secTagCommunicatorProvider,
      Provider<RpcClient> rpcClientProvider) {
    return new SecTagLoginPromptActivity_MembersInjector(
        tagReaderProvider, secTagCommunicatorProvider, rpcClientProvider);
  }

  @Override
  public void injectMembers(SecTagLoginPromptActivity instance) {
    injectTagReader(instance, tagReaderProvider.get());
    injectSecTagCommunicator(instance, secTagCommunicatorProvider.get());
    injectRpcClient(instance, rpcClientProvider.get());
  }

  /**
   * Each static method sets exactly one field, so a single dependency can be assigned without
   * touching the other two.
   */
  public static void injectTagReader(
      SecTagLoginPromptActivity instance, ForegroundTagReader tagReader) {
    instance.tagReader = tagReader;
  }

  public static void injectSecTagCommunicator(
      SecTagLoginPromptActivity instance, SecTagCommunicator secTagCommunicator) {
    instance.secTagCommunicator = secTagCommunicator;
  }

  public static void injectRpcClient(
      SecTagLoginPromptActivity instance, RpcClient rpcClient) {
    instance.rpcClient = rpcClient;
  }
}
