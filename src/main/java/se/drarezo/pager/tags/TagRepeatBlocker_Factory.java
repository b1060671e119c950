/*
 * Supplies TagRepeatBlocker objects for Dagger. The factory holds no state, so create hands out
 * one shared factory kept in InstanceHolder, while get and newInstance build a new blocker on each
 * call.
 */
package se.drarezo.pager.tags;

import dagger.internal.Factory;

public final class TagRepeatBlocker_Factory implements Factory<TagRepeatBlocker> {
  @Override
  public TagRepeatBlocker get() {
    return newInstance();
  }

  public static TagRepeatBlocker_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TagRepeatBlocker newInstance() {
    return new TagRepeatBlocker();
  }

  /**
   * Initialized once, when create first touches it, under the JVM's class-initialization rules.
   */
  private static final class InstanceHolder {
    private static final TagRepeatBlocker_Factory INSTANCE = new TagRepeatBlocker_Factory();
  }
}
