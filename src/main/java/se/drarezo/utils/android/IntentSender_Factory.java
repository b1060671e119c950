/*
 * Builds IntentSender for injection. get() takes an Application from the provider on every call
 * and constructs a new IntentSender, so each call returns a distinct instance.
 */
package se.drarezo.utils.android;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IntentSender_Factory implements Factory<IntentSender> {
  private final Provider<Application> contextProvider;

  public IntentSender_Factory(Provider<Application> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public IntentSender get() {
    return newInstance(contextProvider.get());
  }

  public static IntentSender_Factory create(Provider<Application> contextProvider) {
    return new IntentSender_Factory(contextProvider);
  }

  public static IntentSender newInstance(Application context) {
    return new IntentSender(context);
  }
}
