/*
 * Dagger factory for OnlineStateHandler that holds one provider for each of its six constructor
 * arguments. get resolves all six providers at call time and passes them to newInstance, which
 * calls the constructor. This factory keeps no instance, so each get call builds a new handler.
 * Any single shared instance has to come from the component's handling of the @Singleton scope on
 * the class. create only wraps the providers. If the constructor's parameter list changes, these
 * signatures must change with it.
 */
package se.drarezo.pager.client;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.drarezo.utils.logging.IBxoLog;
import se.drarezo.utils.scheduler.ISchedulerService;

public final class OnlineStateHandler_Factory implements Factory<OnlineStateHandler> {
  private final Provider<PagerStateProvider> pagerStateProvider;
  private final Provider<UserInterfaceUpdater> uiUpdaterProvider;
  private final Provider<ISchedulerService> heartbeatServiceProvider;
  private final Provider<DisconnectedAlarmService> disconnectedAlarmServiceProvider;
  private final Provider<SharedPreferences> prefsProvider;
  private final Provider<IBxoLog> bxoLogProvider;

  public OnlineStateHandler_Factory(Provider<PagerStateProvider> pagerStateProvider, Provider<UserInterfaceUpdater> uiUpdaterProvider, Provider<ISchedulerService> heartbeatServiceProvider, Provider<DisconnectedAlarmService> disconnectedAlarmServiceProvider, Provider<SharedPreferences> prefsProvider, Provider<IBxoLog> bxoLogProvider) {  
    this.pagerStateProvider = pagerStateProvider;
    this.uiUpdaterProvider = uiUpdaterProvider;
    this.heartbeatServiceProvider = heartbeatServiceProvider;
    this.disconnectedAlarmServiceProvider = disconnectedAlarmServiceProvider;
    this.prefsProvider = prefsProvider;
    this.bxoLogProvider = bxoLogProvider;
  }

  @Override
  public OnlineStateHandler get() {  
    return newInstance(pagerStateProvider.get(), uiUpdaterProvider.get(), heartbeatServiceProvider.get(), disconnectedAlarmServiceProvider.get(), prefsProvider.get(), bxoLogProvider.get());
  }

  public static OnlineStateHandler_Factory create(Provider<PagerStateProvider> pagerStateProvider, Provider<UserInterfaceUpdater> uiUpdaterProvider, Provider<ISchedulerService> heartbeatServiceProvider, Provider<DisconnectedAlarmService> disconnectedAlarmServiceProvider, Provider<SharedPreferences> prefsProvider, Provider<IBxoLog> bxoLogProvider) {  
    return new OnlineStateHandler_Factory(pagerStateProvider, uiUpdaterProvider, heartbeatServiceProvider, disconnectedAlarmServiceProvider, prefsProvider, bxoLogProvider);
  }

  /**
   * The argument order follows the constructor exactly: disconnectedAlarmService comes before
   * prefs, not in the order the fields are declared.
   */
  public static OnlineStateHandler newInstance(PagerStateProvider pagerStateProvider, UserInterfaceUpdater uiUpdater, ISchedulerService heartbeatService, DisconnectedAlarmService disconnectedAlarmService, SharedPreferences prefs, IBxoLog bxoLog) {
    return new OnlineStateHandler(pagerStateProvider, uiUpdater, heartbeatService, disconnectedAlarmService, prefs, bxoLog);
  }
}
