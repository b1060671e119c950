/*
 * Builds LoginConfirmationHandler instances for Dagger from an Application provider and a
 * NotificationBarHandler provider. get() resolves both providers on each call and passes the
 * results, context first, to newInstance, which runs the constructor. create only wraps the two
 * providers in a new factory without resolving them, and newInstance can be used directly when
 * both dependencies are already at hand.
 */
package se.drarezo.pager.confirmlogin;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.pager.client.NotificationBarHandler;

public final class LoginConfirmationHandler_Factory implements Factory<LoginConfirmationHandler> {
  private final Provider<Application> contextProvider;

  private final Provider<NotificationBarHandler> notificationBarHandlerProvider;

  public LoginConfirmationHandler_Factory(Provider<Application> contextProvider,
      Provider<NotificationBarHandler> notificationBarHandlerProvider) {
    this.contextProvider = contextProvider;
    this.notificationBarHandlerProvider = notificationBarHandlerProvider;
  }

  @Override
  public LoginConfirmationHandler get() {
    return newInstance(contextProvider.get(), notificationBarHandlerProvider.get());
  }

  public static LoginConfirmationHandler_Factory create(Provider<Application> contextProvider,
      Provider<NotificationBarHandler> notificationBarHandlerProvider) {
    return new LoginConfirmationHandler_Factory(contextProvider, notificationBarHandlerProvider);
  }

  public static LoginConfirmationHandler newInstance(Application context,
      NotificationBarHandler notificationBarHandler) {
    return new LoginConfirmationHandler(context, notificationBarHandler);
  }
}
