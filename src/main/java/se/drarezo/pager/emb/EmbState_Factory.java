/*
 * Creates EmbState with its no-argument constructor. create() always returns one shared factory,
 * held in InstanceHolder and built on first access, while get() still builds a new EmbState on
 * each call.
 */
package se.drarezo.pager.emb;

import dagger.internal.Factory;

public final class EmbState_Factory implements Factory<EmbState> {
  @Override
  public EmbState get() {
    return newInstance();
  }

  public static EmbState_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static EmbState newInstance() {
    return new EmbState();
  }

  private static final class InstanceHolder {
    private static final EmbState_Factory INSTANCE = new EmbState_Factory();
  }
}
