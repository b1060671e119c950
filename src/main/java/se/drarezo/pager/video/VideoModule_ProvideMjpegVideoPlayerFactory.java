/*
 * Dagger factory that turns a provided MjpegVideoPlayer into an IVideoPlayer for the player set
 * binding.
 */
package se.drarezo.pager.video;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VideoModule_ProvideMjpegVideoPlayerFactory implements Factory<IVideoPlayer> {
  private final Provider<MjpegVideoPlayer> mjpegVideoPlayerProvider;

  public VideoModule_ProvideMjpegVideoPlayerFactory(
      Provider<MjpegVideoPlayer> mjpegVideoPlayerProvider) {
    this.mjpegVideoPlayerProvider = mjpegVideoPlayerProvider;
  }

  @Override
  public IVideoPlayer get() {
    // Asks the provider for a player on every call and passes it through the module method.
    return provideMjpegVideoPlayer(mjpegVideoPlayerProvider.get());
  }

  public static VideoModule_ProvideMjpegVideoPlayerFactory create(
      Provider<MjpegVideoPlayer> mjpegVideoPlayerProvider) {
    return new VideoModule_ProvideMjpegVideoPlayerFactory(mjpegVideoPlayerProvider);
  }

  public static IVideoPlayer provideMjpegVideoPlayer(MjpegVideoPlayer mjpegVideoPlayer) {
    // A null from the module method fails here with this message instead of entering the graph.
    return Preconditions.checkNotNull(VideoModule.provideMjpegVideoPlayer(mjpegVideoPlayer),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
