/*
 * Dagger factory for ExoVideoPlayer. create returns one shared factory from a lazily loaded holder
 * class, while every get builds a new player.
 */
package se.drarezo.pager.video;

import dagger.internal.Factory;

public final class ExoVideoPlayer_Factory implements Factory<ExoVideoPlayer> {
  @Override
  public ExoVideoPlayer get() {
    return newInstance();
  }

  public static ExoVideoPlayer_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ExoVideoPlayer newInstance() {
    return new ExoVideoPlayer();
  }

  private static final class InstanceHolder {
    private static final ExoVideoPlayer_Factory INSTANCE = new ExoVideoPlayer_Factory();
  }
}
