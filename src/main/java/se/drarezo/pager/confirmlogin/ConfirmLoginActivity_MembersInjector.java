/*
 * Fills the two injectable fields of a ConfirmLoginActivity, the confirmation sender and the
 * confirmation handler, from Dagger providers. injectMembers takes one value from each provider
 * and hands it to the matching static inject method, which writes the field directly. The static
 * methods can also be called on their own with values already at hand.
 */
package se.drarezo.pager.confirmlogin;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConfirmLoginActivity_MembersInjector implements MembersInjector<ConfirmLoginActivity> {
  private final Provider<LoginConfirmationSender> confirmationSenderProvider;

  private final Provider<LoginConfirmationHandler> confirmationHandlerProvider;

  public ConfirmLoginActivity_MembersInjector(
      Provider<LoginConfirmationSender> confirmationSenderProvider,
      Provider<LoginConfirmationHandler> confirmationHandlerProvider) {
    this.confirmationSenderProvider = confirmationSenderProvider;
    this.confirmationHandlerProvider = confirmationHandlerProvider;
  }

  public static MembersInjector<ConfirmLoginActivity> create(
      Provider<LoginConfirmationSender> confirmationSenderProvider,
      Provider<LoginConfirmationHandler> confirmationHandlerProvider) {
    return new ConfirmLoginActivity_MembersInjector(confirmationSenderProvider, confirmationHandlerProvider);
  }

  @Override
  public void injectMembers(ConfirmLoginActivity instance) {
    // Each provider is asked anew on every injection, so whether two activities share a sender or
    // handler depends on how the provider is bound, not on this class.
    injectConfirmationSender(instance, confirmationSenderProvider.get());
    injectConfirmationHandler(instance, confirmationHandlerProvider.get());
  }

  public static void injectConfirmationSender(ConfirmLoginActivity instance,
      LoginConfirmationSender confirmationSender) {
    instance.confirmationSender = confirmationSender;
  }

  public static void injectConfirmationHandler(ConfirmLoginActivity instance,
      LoginConfirmationHandler confirmationHandler) {
    instance.confirmationHandler = confirmationHandler;
  }
}
