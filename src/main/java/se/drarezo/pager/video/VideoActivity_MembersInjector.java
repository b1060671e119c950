/*
 * Dagger members injector that fills the dependency fields of a VideoActivity. injectMembers first
 * sets the container and log through the base activity's injector, then the player and RPC client
 * through its own static methods, calling get() on each provider once per call; whether that
 * yields a fresh object depends on the binding's scope. The static methods write the fields
 * directly, so those fields must stay visible from this package.
 */
package se.drarezo.pager.video;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.drarezo.pager.client.RpcClient;
import se.drarezo.pager.ui.AbstractPagerActivity_MembersInjector;
import se.drarezo.pager.ui.impl.PausableComponentContainer;
import se.drarezo.utils.logging.IBxoLog;

public final class VideoActivity_MembersInjector implements MembersInjector<VideoActivity> {
  private final Provider<PausableComponentContainer> containerProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  private final Provider<FormatSelectingVideoPlayer> playerProvider;

  private final Provider<RpcClient> rpcClientProvider;

  public VideoActivity_MembersInjector(Provider<PausableComponentContainer> containerProvider,
      Provider<IBxoLog> bxoLogProvider, Provider<FormatSelectingVideoPlayer> playerProvider,
      Provider<RpcClient> rpcClientProvider) {
    this.containerProvider = containerProvider;
    this.bxoLogProvider = bxoLogProvider;
    this.playerProvider = playerProvider;
    this.rpcClientProvider = rpcClientProvider;
  }

  /**
   * Factory entry point; it only stores the providers, and nothing is resolved until injectMembers
   * runs.
   */
  public static MembersInjector<VideoActivity> create(
      Provider<PausableComponentContainer> containerProvider, Provider<IBxoLog> bxoLogProvider,
      Provider<FormatSelectingVideoPlayer> playerProvider,
      Provider<RpcClient> rpcClientProvider) {
    return new VideoActivity_MembersInjector(containerProvider, bxoLogProvider, playerProvider, rpcClientProvider);
  }

  @Override
  public void injectMembers(VideoActivity instance) {
    // Base-class fields are set before the subclass fields, matching superclass-first injection.
    AbstractPagerActivity_MembersInjector.injectContainer(instance, containerProvider.get());
    AbstractPagerActivity_MembersInjector.injectBxoLog(instance, bxoLogProvider.get());
    injectPlayer(instance, playerProvider.get());
    injectRpcClient(instance, rpcClientProvider.get());
  }

  public static void injectPlayer(VideoActivity instance, FormatSelectingVideoPlayer player) {
    instance.player = player;
  }

  public static void injectRpcClient(VideoActivity instance, RpcClient rpcClient) {
    instance.rpcClient = rpcClient;
  }
}
