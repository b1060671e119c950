/*
 * Maps a ScreenBroadcastReceiver to IStartable for injection: get() takes a receiver from the
 * stored provider and returns the result of ServiceModule.provideScreenBroadcastReceiver, and
 * create() is a static alternative to the constructor.
 */
package se.drarezo.pager.client;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ServiceModule_ProvideScreenBroadcastReceiverFactory implements Factory<IStartable> {
  private final Provider<ScreenBroadcastReceiver> screenBroadcastReceiverProvider;

  public ServiceModule_ProvideScreenBroadcastReceiverFactory(
      Provider<ScreenBroadcastReceiver> screenBroadcastReceiverProvider) {
    this.screenBroadcastReceiverProvider = screenBroadcastReceiverProvider;
  }

  @Override
  public IStartable get() {
    return provideScreenBroadcastReceiver(screenBroadcastReceiverProvider.get());
  }

  public static ServiceModule_ProvideScreenBroadcastReceiverFactory create(
      Provider<ScreenBroadcastReceiver> screenBroadcastReceiverProvider) {
    return new ServiceModule_ProvideScreenBroadcastReceiverFactory(screenBroadcastReceiverProvider);
  }

  public static IStartable provideScreenBroadcastReceiver(
      ScreenBroadcastReceiver screenBroadcastReceiver) {
    // The module's result is checked for null, which throws a NullPointerException with this
    // message, so callers can rely on a non-null IStartable.
    return Preconditions.checkNotNull(ServiceModule.provideScreenBroadcastReceiver(screenBroadcastReceiver), "Cannot return null from a non-@Nullable @Provides method");
  }
}
