/*
 * Dagger factory for PausableComponentContainer with no dependencies: create() always returns the
 * one shared factory held by InstanceHolder, while get() builds a new container on every call.
 */
package se.drarezo.pager.ui.impl;

import dagger.internal.Factory;

public final class PausableComponentContainer_Factory implements Factory<PausableComponentContainer> {
  @Override
  public PausableComponentContainer get() {
    return newInstance();
  }

  public static PausableComponentContainer_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PausableComponentContainer newInstance() {
    return new PausableComponentContainer();
  }

  private static final class InstanceHolder {
    private static final PausableComponentContainer_Factory INSTANCE = new PausableComponentContainer_Factory();
  }
}
