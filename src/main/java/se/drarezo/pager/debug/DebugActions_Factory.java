/*
 * Dagger factory for DebugActions: get takes a Context from the provider and builds a new
 * DebugActions on every call, while create and newInstance expose the same construction
 * statically.
 */
package se.drarezo.pager.debug;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DebugActions_Factory implements Factory<DebugActions> {
  private final Provider<Context> contextProvider;

  public DebugActions_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DebugActions get() {
    return newInstance(contextProvider.get());
  }

  public static DebugActions_Factory create(Provider<Context> contextProvider) {
    return new DebugActions_Factory(contextProvider);
  }

  public static DebugActions newInstance(Context context) {
    return new DebugActions(context);
  }
}
