/*
 * Dagger factory that turns a provided ExoVideoPlayer into an IVideoPlayer for the player set
 * binding.
 */
package se.drarezo.pager.video;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VideoModule_ProvideExoVideoPlayerFactory implements Factory<IVideoPlayer> {
  private final Provider<ExoVideoPlayer> exoVideoPlayerProvider;

  public VideoModule_ProvideExoVideoPlayerFactory(
      Provider<ExoVideoPlayer> exoVideoPlayerProvider) {
    this.exoVideoPlayerProvider = exoVideoPlayerProvider;
  }

  @Override
  public IVideoPlayer get() {
    // Asks the provider for a player on every call and passes it through the module method.
    return provideExoVideoPlayer(exoVideoPlayerProvider.get());
  }

  public static VideoModule_ProvideExoVideoPlayerFactory create(
      Provider<ExoVideoPlayer> exoVideoPlayerProvider) {
    return new VideoModule_ProvideExoVideoPlayerFactory(exoVideoPlayerProvider);
  }

  public static IVideoPlayer provideExoVideoPlayer(ExoVideoPlayer exoVideoPlayer) {
    // A null from the module method fails here with this message instead of entering the graph.
    return Preconditions.checkNotNull(VideoModule.provideExoVideoPlayer(exoVideoPlayer),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
