/*
 * Builds InstallFlexMessageHandler instances for Dagger from two dependency providers. get() asks
 * both providers for a value and passes the values to newInstance, which calls the handler's
 * constructor. create() wraps the providers without resolving them. newInstance() builds a handler
 * from values the caller already holds.
 */
package se.drarezo.pager.client.messages;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.pager.client.PagerStateProvider;
import se.drarezo.pager.provisioning.AppInstaller;

public final class InstallFlexMessageHandler_Factory implements Factory<InstallFlexMessageHandler> {
  private final Provider<PagerStateProvider> pagerStateProvider;

  private final Provider<AppInstaller> installerProvider;

  public InstallFlexMessageHandler_Factory(
      Provider<PagerStateProvider> pagerStateProvider, Provider<AppInstaller> installerProvider) {
    this.pagerStateProvider = pagerStateProvider;
    this.installerProvider = installerProvider;
  }

  @Override
  public InstallFlexMessageHandler get() {
    // Each call asks both providers again and returns a new handler.
    return newInstance(pagerStateProvider.get(), installerProvider.get());
  }

  public static InstallFlexMessageHandler_Factory create(
      Provider<PagerStateProvider> pagerStateProvider, Provider<AppInstaller> installerProvider) {
    return new InstallFlexMessageHandler_Factory(pagerStateProvider, installerProvider);
  }

  public static InstallFlexMessageHandler newInstance(
      PagerStateProvider pagerStateProvider, AppInstaller installer) {
    // Arguments follow the constructor's order: the state provider first, then the installer.
    return new InstallFlexMessageHandler(pagerStateProvider, installer);
  }
}
