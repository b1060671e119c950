/*
 * Dagger factory for PagerMenuBuilder: get() pulls the Application from its provider and passes it
 * to newInstance, and create() wraps the provider in a new factory. newInstance calls the
 * package-private constructor, which the factory can reach because it sits in the same package.
 */
package se.drarezo.pager.ui.impl;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PagerMenuBuilder_Factory implements Factory<PagerMenuBuilder> {
  private final Provider<Application> contextProvider;

  public PagerMenuBuilder_Factory(Provider<Application> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PagerMenuBuilder get() {
    return newInstance(contextProvider.get());
  }

  public static PagerMenuBuilder_Factory create(Provider<Application> contextProvider) {
    return new PagerMenuBuilder_Factory(contextProvider);
  }

  public static PagerMenuBuilder newInstance(Application context) {
    return new PagerMenuBuilder(context);
  }
}
