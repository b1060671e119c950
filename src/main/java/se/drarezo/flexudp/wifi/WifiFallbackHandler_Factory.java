/*
 * Dagger factory for WifiFallbackHandler: each get() call pulls a WifiEnabledStateSetter and then
 * an ISchedulerService from their providers, and builds a new handler from them through
 * newInstance.
 */
package se.drarezo.flexudp.wifi;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.utils.scheduler.ISchedulerService;

public final class WifiFallbackHandler_Factory implements Factory<WifiFallbackHandler> {
  private final Provider<WifiEnabledStateSetter> setterProvider;

  private final Provider<ISchedulerService> schedulerProvider;

  public WifiFallbackHandler_Factory(Provider<WifiEnabledStateSetter> setterProvider,
      Provider<ISchedulerService> schedulerProvider) {
    this.setterProvider = setterProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public WifiFallbackHandler get() {
    return newInstance(setterProvider.get(), schedulerProvider.get());
  }

  public static WifiFallbackHandler_Factory create(Provider<WifiEnabledStateSetter> setterProvider,
      Provider<ISchedulerService> schedulerProvider) {
    return new WifiFallbackHandler_Factory(setterProvider, schedulerProvider);
  }

  /**
   * Lets a caller that already holds the setter and scheduler build a handler directly without
   * providers; the arguments go to the constructor in the same order, setter then scheduler.
   */
  public static WifiFallbackHandler newInstance(WifiEnabledStateSetter setter,
      ISchedulerService scheduler) {
    return new WifiFallbackHandler(setter, scheduler);
  }
}
