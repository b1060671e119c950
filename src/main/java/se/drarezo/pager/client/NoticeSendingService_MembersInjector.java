/*
 * Dagger members injector that assigns the flexClientProvider field of a NoticeSendingService.
 * injectMembers resolves the provider on each call. The static injectFlexClientProvider sets a
 * value that has already been resolved.
 */
package se.drarezo.pager.client;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NoticeSendingService_MembersInjector implements MembersInjector<NoticeSendingService> {
  private final Provider<FlexClientProvider> flexClientProvider;

  public NoticeSendingService_MembersInjector(Provider<FlexClientProvider> flexClientProvider) {  
    this.flexClientProvider = flexClientProvider;
  }

  public static MembersInjector<NoticeSendingService> create(Provider<FlexClientProvider> flexClientProvider) {  
    return new NoticeSendingService_MembersInjector(flexClientProvider);
  }

  @Override
  public void injectMembers(NoticeSendingService instance) {  
    injectFlexClientProvider(instance, flexClientProvider.get());
  }

  public static void injectFlexClientProvider(NoticeSendingService instance, FlexClientProvider flexClientProvider) {
    instance.flexClientProvider = flexClientProvider;
  }
}
