/*
 * Dagger members injector that fills the injectable fields of a Pager from ten providers. On each
 * injectMembers call it invokes get on every provider once and assigns the result. The container
 * and bxoLog values go through AbstractPagerActivity_MembersInjector; the other eight are written
 * by the static setters below, which assign Pager's fields directly. create builds the same
 * injector from the same arguments.
 */
package se.drarezo.pager;

import dagger.MembersInjector;

import javax.inject.Provider;

import se.drarezo.pager.beacons.BeaconMonitor;
import se.drarezo.pager.client.AlarmListPopupHandler;
import se.drarezo.pager.client.RpcClient;
import se.drarezo.pager.emb.PanicAlarmSender;
import se.drarezo.pager.tags.ForegroundTagReader;
import se.drarezo.pager.ui.AbstractPagerActivity_MembersInjector;
import se.drarezo.pager.ui.impl.ModuleManager;
import se.drarezo.pager.ui.impl.PagerMenuBuilder;
import se.drarezo.pager.ui.impl.PausableComponentContainer;
import se.drarezo.utils.logging.IBxoLog;

public final class Pager_MembersInjector implements MembersInjector<Pager> {
  /**
   * The constructor and create take their providers in this field order. The two IBxoLog providers
   * share a type, so swapping them still compiles but puts each log into the other's field.
   */
  private final Provider<PausableComponentContainer> containerProvider;

  private final Provider<IBxoLog> bxoLogProvider;

  private final Provider<RpcClient> rpcClientProvider;

  private final Provider<ModuleManager> moduleManagerProvider;

  private final Provider<BeaconMonitor> beaconMonitorProvider;

  private final Provider<PanicAlarmSender> alarmSenderProvider;

  /**
   * Second IBxoLog provider, separate from bxoLogProvider: this one fills Pager.log, while
   * bxoLogProvider's value goes to the base-activity injector.
   */
  private final Provider<IBxoLog> logProvider;

  private final Provider<PagerMenuBuilder> pagerMenuBuilderProvider;

  private final Provider<AlarmListPopupHandler> popupHandlerProvider;

  private final Provider<ForegroundTagReader> tagReaderProvider;

  public Pager_MembersInjector(Provider<PausableComponentContainer> containerProvider, Provider<IBxoLog> bxoLogProvider, Provider<RpcClient> rpcClientProvider, Provider<ModuleManager> moduleManagerProvider, Provider<BeaconMonitor> beaconMonitorProvider, Provider<PanicAlarmSender> alarmSenderProvider, Provider<IBxoLog> logProvider, Provider<PagerMenuBuilder> pagerMenuBuilderProvider, Provider<AlarmListPopupHandler> popupHandlerProvider, Provider<ForegroundTagReader> tagReaderProvider) {
    this.containerProvider = containerProvider;
    this.bxoLogProvider = bxoLogProvider;
    this.rpcClientProvider = rpcClientProvider;
    this.moduleManagerProvider = moduleManagerProvider;
    this.beaconMonitorProvider = beaconMonitorProvider;
    this.alarmSenderProvider = alarmSenderProvider;
    this.logProvider = logProvider;
    this.pagerMenuBuilderProvider = pagerMenuBuilderProvider;
    this.popupHandlerProvider = popupHandlerProvider;
    this.tagReaderProvider = tagReaderProvider;
  }

  public static MembersInjector<Pager> create(Provider<PausableComponentContainer> containerProvider, Provider<IBxoLog> bxoLogProvider, Provider<RpcClient> rpcClientProvider, Provider<ModuleManager> moduleManagerProvider, Provider<BeaconMonitor> beaconMonitorProvider, Provider<PanicAlarmSender> alarmSenderProvider, Provider<IBxoLog> logProvider, Provider<PagerMenuBuilder> pagerMenuBuilderProvider, Provider<AlarmListPopupHandler> popupHandlerProvider, Provider<ForegroundTagReader> tagReaderProvider) {
    return new Pager_MembersInjector(containerProvider, bxoLogProvider, rpcClientProvider, moduleManagerProvider, beaconMonitorProvider, alarmSenderProvider, logProvider, pagerMenuBuilderProvider, popupHandlerProvider, tagReaderProvider);
  }

  @Override
  public void injectMembers(Pager instance) {
    // Base-class fields are set first and Pager's own fields after. Each provider is queried here,
    // so whether Pager gets a new or a shared object depends on that provider.
    AbstractPagerActivity_MembersInjector.injectContainer(instance, containerProvider.get());
    AbstractPagerActivity_MembersInjector.injectBxoLog(instance, bxoLogProvider.get());
    // Each setter from here on assigns the value as given, with no null check.
    injectRpcClient(instance, rpcClientProvider.get());
    injectModuleManager(instance, moduleManagerProvider.get());
    injectBeaconMonitor(instance, beaconMonitorProvider.get());
    injectAlarmSender(instance, alarmSenderProvider.get());
    injectLog(instance, logProvider.get());
    injectPagerMenuBuilder(instance, pagerMenuBuilderProvider.get());
    injectPopupHandler(instance, popupHandlerProvider.get());
    injectTagReader(instance, tagReaderProvider.get());
  }

  /**
   * Writes the field directly, so Pager.rpcClient has to be reachable from this package, and a
   * later call overwrites an earlier value.
   */
  public static void injectRpcClient(Pager instance, RpcClient rpcClient) {
    instance.rpcClient = rpcClient;
  }

  public static void injectModuleManager(Pager instance, ModuleManager moduleManager) {
    instance.moduleManager = moduleManager;
  }

  public static void injectBeaconMonitor(Pager instance, BeaconMonitor beaconMonitor) {
    instance.beaconMonitor = beaconMonitor;
  }

  public static void injectAlarmSender(Pager instance, PanicAlarmSender alarmSender) {
    instance.alarmSender = alarmSender;
  }

  public static void injectLog(Pager instance, IBxoLog log) {
    instance.log = log;
  }

  public static void injectPagerMenuBuilder(Pager instance, PagerMenuBuilder pagerMenuBuilder) {
    instance.pagerMenuBuilder = pagerMenuBuilder;
  }

  public static void injectPopupHandler(Pager instance, AlarmListPopupHandler popupHandler) {
    instance.popupHandler = popupHandler;
  }

  /**
   * Last field assigned; once this returns, all ten values are in place on the instance.
   */
  public static void injectTagReader(Pager instance, ForegroundTagReader tagReader) {
    instance.tagReader = tagReader;
  }
}
