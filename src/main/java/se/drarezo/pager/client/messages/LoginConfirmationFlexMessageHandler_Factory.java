/*
 * Builds LoginConfirmationFlexMessageHandler instances for Dagger from three dependency providers
 * held in final fields. get() asks each provider for a value and passes the values to newInstance,
 * which calls the handler's constructor in the same order. create() wraps the providers without
 * resolving any of them. newInstance() builds a handler directly from values the caller already
 * has.
 */
package se.drarezo.pager.client.messages;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.pager.client.PagerStateProvider;
import se.drarezo.pager.confirmlogin.LoginConfirmationHandler;
import se.drarezo.utils.logging.IBxoLog;

public final class LoginConfirmationFlexMessageHandler_Factory implements Factory<LoginConfirmationFlexMessageHandler> {
  private final Provider<PagerStateProvider> stateProvider;

  /**
   * Supplies the LoginConfirmationHandler that the built handler receives as its second
   * constructor argument.
   */
  private final Provider<LoginConfirmationHandler> confirmationHandlerProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  public LoginConfirmationFlexMessageHandler_Factory(
      Provider<PagerStateProvider> stateProvider,
      Provider<LoginConfirmationHandler> confirmationHandlerProvider,
      Provider<IBxoLog> bxoLogProvider) {
    this.stateProvider = stateProvider;
    this.confirmationHandlerProvider = confirmationHandlerProvider;
    this.bxoLogProvider = bxoLogProvider;
  }

  /**
   * Each call asks all three providers again and returns a new handler; if one provider throws, no
   * handler is built.
   */
  @Override
  public LoginConfirmationFlexMessageHandler get() {
    return newInstance(
        stateProvider.get(),
        confirmationHandlerProvider.get(),
        bxoLogProvider.get());
  }

  /**
   * Only stores the providers; none is asked for a value until get() runs.
   */
  public static LoginConfirmationFlexMessageHandler_Factory create(
      Provider<PagerStateProvider> stateProvider,
      Provider<LoginConfirmationHandler> confirmationHandlerProvider,
      Provider<IBxoLog> bxoLogProvider) {
    return new LoginConfirmationFlexMessageHandler_Factory(
        stateProvider,
        confirmationHandlerProvider,
        bxoLogProvider);
  }

  public static LoginConfirmationFlexMessageHandler newInstance(
      PagerStateProvider stateProvider,
      LoginConfirmationHandler confirmationHandler,
      IBxoLog bxoLog) {
    // Arguments follow the constructor's order. If that constructor changes, this call, get() and
    // the fields must change together.
    return new LoginConfirmationFlexMessageHandler(
        stateProvider,
        confirmationHandler,
        bxoLog);
  }
}
