/*
 * Builds DisconnectedAlarmService objects from a Provider of IntentSender and a Provider of
 * Application. get() takes one of each and passes them through newInstance to the injecting
 * constructor.
 */
package se.drarezo.pager.client;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.utils.android.IntentSender;

public final class DisconnectedAlarmService_Factory implements Factory<DisconnectedAlarmService> {
  private final Provider<IntentSender> intentSenderProvider;

  private final Provider<Application> contextProvider;

  public DisconnectedAlarmService_Factory(Provider<IntentSender> intentSenderProvider,
      Provider<Application> contextProvider) {
    this.intentSenderProvider = intentSenderProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public DisconnectedAlarmService get() {
    // A new service object is made on every call, because this factory does not cache it.
    return newInstance(intentSenderProvider.get(), contextProvider.get());
  }

  public static DisconnectedAlarmService_Factory create(
      Provider<IntentSender> intentSenderProvider, Provider<Application> contextProvider) {
    return new DisconnectedAlarmService_Factory(intentSenderProvider, contextProvider);
  }

  /**
   * Static entry that skips the providers, for callers that already hold both arguments.
   */
  public static DisconnectedAlarmService newInstance(IntentSender intentSender,
      Application context) {
    return new DisconnectedAlarmService(intentSender, context);
  }
}
