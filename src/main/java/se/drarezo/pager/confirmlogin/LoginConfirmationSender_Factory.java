/*
 * Builds LoginConfirmationSender instances for Dagger from a single FlexClientProvider provider:
 * get() resolves it on every call and passes the value through newInstance to the constructor,
 * while create only wraps the provider in a new factory.
 */
package se.drarezo.pager.confirmlogin;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.pager.client.FlexClientProvider;

public final class LoginConfirmationSender_Factory implements Factory<LoginConfirmationSender> {
  private final Provider<FlexClientProvider> clientProvider;

  public LoginConfirmationSender_Factory(Provider<FlexClientProvider> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public LoginConfirmationSender get() {
    return newInstance(clientProvider.get());
  }

  public static LoginConfirmationSender_Factory create(
      Provider<FlexClientProvider> clientProvider) {
    return new LoginConfirmationSender_Factory(clientProvider);
  }

  public static LoginConfirmationSender newInstance(FlexClientProvider clientProvider) {
    return new LoginConfirmationSender(clientProvider);
  }
}
