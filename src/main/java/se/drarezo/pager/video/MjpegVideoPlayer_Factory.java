/*
 * Dagger factory for MjpegVideoPlayer. create hands out one shared factory from a lazily loaded
 * holder, and each get or newInstance builds a separate player.
 */
package se.drarezo.pager.video;

import dagger.internal.Factory;

public final class MjpegVideoPlayer_Factory implements Factory<MjpegVideoPlayer> {
  @Override
  public MjpegVideoPlayer get() {
    return newInstance();
  }

  public static MjpegVideoPlayer_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MjpegVideoPlayer newInstance() {
    return new MjpegVideoPlayer();
  }

  private static final class InstanceHolder {
    private static final MjpegVideoPlayer_Factory INSTANCE = new MjpegVideoPlayer_Factory();
  }
}
