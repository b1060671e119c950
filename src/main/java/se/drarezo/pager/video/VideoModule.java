/*
 * Contributes both player implementations into one Set of IVideoPlayer; each method returns its
 * argument unchanged.
 */
package se.drarezo.pager.video;

import dagger.Provides;
import dagger.multibindings.IntoSet;

@dagger.Module
public class VideoModule {
  @Provides
  @IntoSet
  static IVideoPlayer provideExoVideoPlayer(ExoVideoPlayer player) {
    return player;
  }

  @Provides
  @IntoSet
  static IVideoPlayer provideMjpegVideoPlayer(MjpegVideoPlayer player) {
    return player;
  }
}
