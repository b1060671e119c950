/*
 * Dagger factory for FormatSelectingVideoPlayer that holds providers for the player set and the
 * log. Each get pulls a value from both and hands them to newInstance. newInstance sits in the
 * same package, so it can reach the package-private constructor.
 */
package se.drarezo.pager.video;

import dagger.internal.Factory;

import java.util.Set;

import javax.inject.Provider;

import se.drarezo.utils.logging.IBxoLog;

public final class FormatSelectingVideoPlayer_Factory
        implements Factory<FormatSelectingVideoPlayer> {
  private final Provider<Set<IVideoPlayer>> playersProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  public FormatSelectingVideoPlayer_Factory(
      Provider<Set<IVideoPlayer>> playersProvider, Provider<IBxoLog> bxoLogProvider) {
    this.playersProvider = playersProvider;
    this.bxoLogProvider = bxoLogProvider;
  }

  @Override
  public FormatSelectingVideoPlayer get() {
    // The providers are queried on every call, so their scoping decides whether the set and the
    // log are shared.
    return newInstance(playersProvider.get(), bxoLogProvider.get());
  }

  public static FormatSelectingVideoPlayer_Factory create(
      Provider<Set<IVideoPlayer>> playersProvider, Provider<IBxoLog> bxoLogProvider) {
    return new FormatSelectingVideoPlayer_Factory(playersProvider, bxoLogProvider);
  }

  public static FormatSelectingVideoPlayer newInstance(
      Set<IVideoPlayer> players, IBxoLog bxoLog) {
    return new FormatSelectingVideoPlayer(players, bxoLog);
  }
}
