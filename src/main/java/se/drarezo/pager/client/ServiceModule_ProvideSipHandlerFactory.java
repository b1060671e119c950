/*
 * Provides the SipHandler as an IStartable: get() pulls a handler from the provider and runs it
 * through ServiceModule.provideSipHandler.
 */
package se.drarezo.pager.client;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import se.drarezo.pager.sip.SipHandler;

public final class ServiceModule_ProvideSipHandlerFactory implements Factory<IStartable> {
  private final Provider<SipHandler> sipHandlerProvider;

  public ServiceModule_ProvideSipHandlerFactory(Provider<SipHandler> sipHandlerProvider) {
    this.sipHandlerProvider = sipHandlerProvider;
  }

  @Override
  public IStartable get() {
    return provideSipHandler(sipHandlerProvider.get());
  }

  public static ServiceModule_ProvideSipHandlerFactory create(
      Provider<SipHandler> sipHandlerProvider) {
    return new ServiceModule_ProvideSipHandlerFactory(sipHandlerProvider);
  }

  public static IStartable provideSipHandler(SipHandler sipHandler) {
    // Usable without a provider when a SipHandler is already at hand; a null from the module
    // raises a NullPointerException.
    return Preconditions.checkNotNull(ServiceModule.provideSipHandler(sipHandler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
