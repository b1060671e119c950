/*
 * Builds and holds the application's object graph with Dagger. First, initialize wires one
 * Provider per dependency, in the order in which each one's inputs become available; most are
 * wrapped in DoubleCheck so that each yields a single shared instance. Later, the inject methods
 * pull from those providers to fill the fields of activities, fragments, services and receivers. A
 * few types are built fresh on every request by private get helpers instead of coming from a
 * cached provider. PagerService receives a set of 23 startable components assembled from these
 * pieces, and Builder.build must be given a PagerApplicationModule, which supplies the Application
 * and the Android system services at the root of the graph.
 */
package se.drarezo.pager;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothManager;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.SetBuilder;
import dagger.internal.SingleCheck;

import java.util.Set;

import javax.inject.Provider;

import se.drarezo.flexudp.FlexClientBuilder;
import se.drarezo.flexudp.FlexClientBuilder_Factory;
import se.drarezo.flexudp.NetworkContextProvider;
import se.drarezo.flexudp.NetworkContextProvider_Factory;
import se.drarezo.flexudp.wifi.WifiEnabledStateSetter;
import se.drarezo.flexudp.wifi.WifiEnabledStateSetter_Factory;
import se.drarezo.flexudp.wifi.WifiFallbackHandler;
import se.drarezo.flexudp.wifi.WifiFallbackHandler_Factory;
import se.drarezo.pager.beacons.BeaconAddingActivity;
import se.drarezo.pager.beacons.BeaconAddingActivity_MembersInjector;
import se.drarezo.pager.beacons.BeaconDatabase;
import se.drarezo.pager.beacons.BeaconDatabase_Factory;
import se.drarezo.pager.beacons.BeaconMonitor;
import se.drarezo.pager.beacons.BeaconMonitor_Factory;
import se.drarezo.pager.beacons.BeaconScannerFragment;
import se.drarezo.pager.beacons.BeaconScannerFragment_MembersInjector;
import se.drarezo.pager.beacons.BeaconStatusReporter;
import se.drarezo.pager.beacons.BeaconStatusReporter_Factory;
import se.drarezo.pager.beacons.PositionReporter;
import se.drarezo.pager.beacons.PositionReporter_Factory;
import se.drarezo.pager.beacons.WifiScannerFragment;
import se.drarezo.pager.beacons.WifiScannerFragment_MembersInjector;
import se.drarezo.pager.ralberix.RalberixService;
import se.drarezo.pager.ralberix.RalberixService_Factory;
import se.drarezo.pager.client.AlarmListPopupHandler;
import se.drarezo.pager.client.AlarmListPopupHandler_Factory;
import se.drarezo.pager.client.AlarmNotificationService;
import se.drarezo.pager.client.AlarmSendingService;
import se.drarezo.pager.client.AlarmSendingService_MembersInjector;
import se.drarezo.pager.client.ApplicationActivityContext;
import se.drarezo.pager.client.ApplicationActivityContext_Factory;
import se.drarezo.pager.client.DataModelMapper;
import se.drarezo.pager.client.DataModelMapper_Factory;
import se.drarezo.pager.client.DeviceInfoReporter;
import se.drarezo.pager.client.DeviceInfoReporter_Factory;
import se.drarezo.pager.client.DisconnectedAlarmService;
import se.drarezo.pager.client.DisconnectedAlarmService_Factory;
import se.drarezo.pager.client.FlexClientConfigurator;
import se.drarezo.pager.client.FlexClientConfigurator_Factory;
import se.drarezo.pager.client.FlexClientProvider;
import se.drarezo.pager.client.FlexClientProvider_Factory;
import se.drarezo.pager.client.IStartable;
import se.drarezo.pager.client.LocalAlarmService;
import se.drarezo.pager.client.LocalAlarmService_MembersInjector;
import se.drarezo.pager.client.ManagementDataProviderIntentService;
import se.drarezo.pager.client.ManagementDataProviderIntentService_MembersInjector;
import se.drarezo.pager.client.NoticeSendingService;
import se.drarezo.pager.client.NoticeSendingService_MembersInjector;
import se.drarezo.pager.client.NotificationBarHandler;
import se.drarezo.pager.client.NotificationBarHandler_Factory;
import se.drarezo.pager.client.NotificationMutingService;
import se.drarezo.pager.client.NotificationMutingService_MembersInjector;
import se.drarezo.pager.client.OnlineStateHandler;
import se.drarezo.pager.client.OnlineStateHandler_Factory;
import se.drarezo.pager.client.OptionsJsonLoader;
import se.drarezo.pager.client.OptionsJsonLoader_Factory;
import se.drarezo.pager.client.PagerBroadcaster;
import se.drarezo.pager.client.PagerBroadcaster_Factory;
import se.drarezo.pager.client.PagerService;
import se.drarezo.pager.client.PagerService_MembersInjector;
import se.drarezo.pager.client.PagerStateProvider;
import se.drarezo.pager.client.PagerStateProvider_Factory;
import se.drarezo.pager.client.PermissionRequestingService;
import se.drarezo.pager.client.PermissionRequestingService_Factory;
import se.drarezo.pager.client.PowerManagementWhiteListingService;
import se.drarezo.pager.client.PowerManagementWhiteListingService_Factory;
import se.drarezo.pager.client.ProxyAddressProvider;
import se.drarezo.pager.client.ProxyAddressProvider_Factory;
import se.drarezo.pager.client.RpcClient;
import se.drarezo.pager.client.RpcClient_Factory;
import se.drarezo.pager.client.ScreenBroadcastReceiver;
import se.drarezo.pager.client.ScreenBroadcastReceiver_Factory;
import se.drarezo.pager.client.ServerListBuilder;
import se.drarezo.pager.client.ServerListBuilder_Factory;
import se.drarezo.pager.client.ServiceModule;
import se.drarezo.pager.client.ServiceModule_ProvideAirplaneModeWatchingServiceFactory;
import se.drarezo.pager.client.ServiceModule_ProvideAlarmListPopupHandlerFactory;
import se.drarezo.pager.client.ServiceModule_ProvideAlarmNotificationServiceFactory;
import se.drarezo.pager.client.ServiceModule_ProvideBeaconMonitorFactory;
import se.drarezo.pager.client.ServiceModule_ProvideBeaconStatusReporterFactory;
import se.drarezo.pager.client.ServiceModule_ProvideBluetoothWatcherServiceFactory;
import se.drarezo.pager.client.ServiceModule_ProvideConnectivityWatcherServiceFactory;
import se.drarezo.pager.client.ServiceModule_ProvideDeviceInfoReporterFactory;
import se.drarezo.pager.client.ServiceModule_ProvideLocationModeWatcherServiceFactory;
import se.drarezo.pager.client.ServiceModule_ProvideNfcWatcherServiceFactory;
import se.drarezo.pager.client.ServiceModule_ProvidePermissionRequestingServiceFactory;
import se.drarezo.pager.client.ServiceModule_ProvidePositionReporterFactory;
import se.drarezo.pager.client.ServiceModule_ProvidePowerManagementWhiteListingServiceFactory;
import se.drarezo.pager.client.ServiceModule_ProvideScreenBroadcastReceiverFactory;
import se.drarezo.pager.client.ServiceModule_ProvideSipHandlerFactory;
import se.drarezo.pager.client.ServiceModule_ProvideWifiFallbackServiceFactory;
import se.drarezo.pager.client.ServiceModule_ProvideWifiLockServiceFactory;
import se.drarezo.pager.client.ServiceModule_ProvideWifiWatcherServiceFactory;
import se.drarezo.pager.client.SessionTimeoutIntentService;
import se.drarezo.pager.client.SessionTimeoutIntentService_MembersInjector;
import se.drarezo.pager.client.UserInterfaceUpdater;
import se.drarezo.pager.client.UserInterfaceUpdater_Factory;
import se.drarezo.pager.client.messages.ConfigFlexMessageHandler;
import se.drarezo.pager.client.messages.ConfigFlexMessageHandler_Factory;
import se.drarezo.pager.client.messages.DisplayAddFlexMessageHandler;
import se.drarezo.pager.client.messages.DisplayAddFlexMessageHandler_Factory;
import se.drarezo.pager.client.messages.DisplayClearFlexMessageHandler;
import se.drarezo.pager.client.messages.DisplayClearFlexMessageHandler_Factory;
import se.drarezo.pager.client.messages.DisplayDeleteFlexMessageHandler;
import se.drarezo.pager.client.messages.DisplayDeleteFlexMessageHandler_Factory;
import se.drarezo.pager.client.messages.DisplayStatusFlexMessageHandler;
import se.drarezo.pager.client.messages.DisplayStatusFlexMessageHandler_Factory;
import se.drarezo.pager.client.messages.InstallFlexMessageHandler;
import se.drarezo.pager.client.messages.InstallFlexMessageHandler_Factory;
import se.drarezo.pager.client.messages.LoginConfirmationFlexMessageHandler;
import se.drarezo.pager.client.messages.LoginConfirmationFlexMessageHandler_Factory;
import se.drarezo.pager.client.messages.NotifyFlexMessageHandler;
import se.drarezo.pager.client.messages.NotifyFlexMessageHandler_Factory;
import se.drarezo.pager.client.messages.ReconnectFlexMessageHandler;
import se.drarezo.pager.client.messages.ReconnectFlexMessageHandler_Factory;
import se.drarezo.pager.client.messages.RpcReplyFlexMessageHandler;
import se.drarezo.pager.client.messages.RpcReplyFlexMessageHandler_Factory;
import se.drarezo.pager.client.messages.SendLogFlexMessageHandler;
import se.drarezo.pager.client.messages.SendLogFlexMessageHandler_Factory;
import se.drarezo.pager.client.messages.SmsRelayFlexMessageHandler;
import se.drarezo.pager.client.messages.SmsRelayFlexMessageHandler_Factory;
import se.drarezo.pager.client.messages.TextMessageFlexMessageHandler;
import se.drarezo.pager.client.messages.TextMessageFlexMessageHandler_Factory;
import se.drarezo.pager.confirmlogin.ConfirmLoginActivity;
import se.drarezo.pager.confirmlogin.ConfirmLoginActivity_MembersInjector;
import se.drarezo.pager.confirmlogin.LoginConfirmationHandler;
import se.drarezo.pager.confirmlogin.LoginConfirmationHandler_Factory;
import se.drarezo.pager.confirmlogin.LoginConfirmationSender;
import se.drarezo.pager.confirmlogin.LoginConfirmationSender_Factory;
import se.drarezo.pager.connectivity.AirplaneModeWatchingService;
import se.drarezo.pager.connectivity.AirplaneModeWatchingService_Factory;
import se.drarezo.pager.connectivity.BluetoothWatcherService;
import se.drarezo.pager.connectivity.BluetoothWatcherService_Factory;
import se.drarezo.pager.connectivity.ConnectivityEnabler;
import se.drarezo.pager.connectivity.ConnectivityEnabler_Factory;
import se.drarezo.pager.connectivity.ConnectivityWatcherService;
import se.drarezo.pager.connectivity.ConnectivityWatcherService_Factory;
import se.drarezo.pager.connectivity.DataConnectivityHack;
import se.drarezo.pager.connectivity.DataConnectivityHack_MembersInjector;
import se.drarezo.pager.connectivity.LocationModeWatcherService;
import se.drarezo.pager.connectivity.LocationModeWatcherService_Factory;
import se.drarezo.pager.connectivity.NfcWatcherService;
import se.drarezo.pager.connectivity.NfcWatcherService_Factory;
import se.drarezo.pager.connectivity.WiFiFallbackService;
import se.drarezo.pager.connectivity.WiFiFallbackService_Factory;
import se.drarezo.pager.connectivity.WiFiInfoLogger;
import se.drarezo.pager.connectivity.WiFiInfoLogger_Factory;
import se.drarezo.pager.connectivity.WiFiLockService;
import se.drarezo.pager.connectivity.WiFiLockService_Factory;
import se.drarezo.pager.connectivity.WiFiWatcherService;
import se.drarezo.pager.connectivity.WiFiWatcherService_Factory;
import se.drarezo.pager.emb.AlarmButtonService;
import se.drarezo.pager.emb.BleAlarmService;
import se.drarezo.pager.emb.EmbModule;
import se.drarezo.pager.emb.EmbModule_ProvideAlarmButtonServiceFactory;
import se.drarezo.pager.emb.EmbModule_ProvideBleAlarmServiceFactory;
import se.drarezo.pager.emb.EmbModule_ProvideRalberixServiceFactory;
import se.drarezo.pager.emb.EmbModule_ProvideMotionMonitoringServiceFactory;
import se.drarezo.pager.emb.EmbModule_ProvidePanicAlarmSenderFactory;
import se.drarezo.pager.emb.EmbState;
import se.drarezo.pager.emb.EmbState_Factory;
import se.drarezo.pager.emb.MotionMonitoringService;
import se.drarezo.pager.emb.PanicAlarmSender;
import se.drarezo.pager.emb.PanicAlarmSender_Factory;
import se.drarezo.pager.emb.PowerKeyAlarm;
import se.drarezo.pager.emb.PowerKeyAlarm_Factory;
import se.drarezo.pager.emb.ui.AutoAlarmActivity;
import se.drarezo.pager.emb.ui.AutoAlarmActivity_MembersInjector;
import se.drarezo.pager.emb.ui.ButtonAlarmActivity;
import se.drarezo.pager.emb.ui.ButtonAlarmActivity_MembersInjector;
import se.drarezo.pager.emb.ui.PanicAlarmActivity;
import se.drarezo.pager.emb.ui.PanicAlarmActivity_MembersInjector;
import se.drarezo.pager.logging.LogUploadService;
import se.drarezo.pager.logging.LogUploadService_MembersInjector;
import se.drarezo.pager.notifier.CachingFileProvider;
import se.drarezo.pager.notifier.CachingFileProvider_Factory;
import se.drarezo.pager.notifier.EventNotifier;
import se.drarezo.pager.notifier.EventNotifier_Factory;
import se.drarezo.pager.notifier.RemoteFileProvider;
import se.drarezo.pager.notifier.RemoteFileProvider_Factory;
import se.drarezo.pager.provisioning.AppInstaller;
import se.drarezo.pager.provisioning.AppInstaller_Factory;
import se.drarezo.pager.provisioning.DiscoveryClient;
import se.drarezo.pager.provisioning.DiscoveryClient_Factory;
import se.drarezo.pager.provisioning.RegistrationService;
import se.drarezo.pager.provisioning.RegistrationService_MembersInjector;
import se.drarezo.pager.records.RecordBrowserActivity;
import se.drarezo.pager.records.RecordBrowserActivity_MembersInjector;
import se.drarezo.pager.schedule.DefaultScheduleRpcClient;
import se.drarezo.pager.schedule.ReminderGeneratorIntentService;
import se.drarezo.pager.schedule.ReminderGeneratorIntentService_MembersInjector;
import se.drarezo.pager.schedule.ScheduleClearingLogoutReceiver;
import se.drarezo.pager.schedule.ScheduleClearingLogoutReceiver_MembersInjector;
import se.drarezo.pager.schedule.ScheduleStore;
import se.drarezo.pager.schedule.ScheduleStore_Factory;
import se.drarezo.pager.schedule.ScheduleSynchronizationIntentService;
import se.drarezo.pager.schedule.ScheduleSynchronizationIntentService_MembersInjector;
import se.drarezo.pager.sip.CallActivity;
import se.drarezo.pager.sip.CallActivity_MembersInjector;
import se.drarezo.pager.sip.SipHandler;
import se.drarezo.pager.sip.SipHandler_Factory;
import se.drarezo.pager.sms.SmsReceiver;
import se.drarezo.pager.sms.SmsReceiver_MembersInjector;
import se.drarezo.pager.tags.ForegroundTagReader;
import se.drarezo.pager.tags.SecTagCommunicator;
import se.drarezo.pager.tags.SecTagLoginPromptActivity;
import se.drarezo.pager.tags.SecTagLoginPromptActivity_MembersInjector;
import se.drarezo.pager.tags.SecTagScanTagFragment;
import se.drarezo.pager.tags.SecTagScanTagFragment_MembersInjector;
import se.drarezo.pager.tags.SecTagSelectUserFragment;
import se.drarezo.pager.tags.SecTagSelectUserFragment_MembersInjector;
import se.drarezo.pager.tags.TagDatabase;
import se.drarezo.pager.tags.TagDatabaseDisplayActivity;
import se.drarezo.pager.tags.TagDatabaseDisplayActivity_MembersInjector;
import se.drarezo.pager.tags.TagDatabase_Factory;
import se.drarezo.pager.tags.TagRepeatBlocker;
import se.drarezo.pager.tags.TagRepeatBlocker_Factory;
import se.drarezo.pager.tags.TagViewer;
import se.drarezo.pager.tags.TagViewer_MembersInjector;
import se.drarezo.pager.ui.AbstractPagerActivity_MembersInjector;
import se.drarezo.pager.ui.alarmview.AlarmListFragment;
import se.drarezo.pager.ui.alarmview.AlarmListFragment_MembersInjector;
import se.drarezo.pager.ui.impl.CallEndedActivity;
import se.drarezo.pager.ui.impl.DiallerActivity;
import se.drarezo.pager.ui.impl.ModuleManager;
import se.drarezo.pager.ui.impl.PagerMenuBuilder;
import se.drarezo.pager.ui.impl.PagerMenuBuilder_Factory;
import se.drarezo.pager.ui.impl.PausableComponentContainer;
import se.drarezo.pager.ui.impl.ScheduleActivity;
import se.drarezo.pager.ui.impl.ScheduleActivity_MembersInjector;
import se.drarezo.pager.ui.impl.ScheduleLoadingActivity;
import se.drarezo.pager.ui.impl.ScheduleLoadingActivity_MembersInjector;
import se.drarezo.pager.ui.impl.ScheduleVisitActivity;
import se.drarezo.pager.ui.impl.ScheduleVisitActivity_MembersInjector;
import se.drarezo.pager.ui.impl.SimUnlockWaitActivity;
import se.drarezo.pager.ui.scheduleview.ScheduleFragment;
import se.drarezo.pager.ui.scheduleview.ScheduleFragment_MembersInjector;
import se.drarezo.pager.video.ExoVideoPlayer;
import se.drarezo.pager.video.FormatSelectingVideoPlayer;
import se.drarezo.pager.video.FormatSelectingVideoPlayer_Factory;
import se.drarezo.pager.video.IVideoPlayer;
import se.drarezo.pager.video.MjpegVideoPlayer;
import se.drarezo.pager.video.VideoActivity;
import se.drarezo.pager.video.VideoActivity_MembersInjector;
import se.drarezo.pager.video.VideoModule;
import se.drarezo.pager.video.VideoModule_ProvideExoVideoPlayerFactory;
import se.drarezo.pager.video.VideoModule_ProvideMjpegVideoPlayerFactory;
import se.drarezo.utils.android.IntentSender;
import se.drarezo.utils.android.IntentSender_Factory;
import se.drarezo.utils.android.PrefsMonitor;
import se.drarezo.utils.android.PrefsMonitor_Factory;
import se.drarezo.utils.android.SettingsMonitor;
import se.drarezo.utils.android.SettingsMonitor_Factory;
import se.drarezo.utils.logging.IBxoLog;
import se.drarezo.utils.logging.IBxoLogConfiguration;
import se.drarezo.utils.scheduler.ISchedulerService;

/**
 * Implements ApplicationComponent by keeping every Provider in a field. Each field is assigned
 * exactly once, inside initialize, which only the constructor calls. After construction no field
 * is reassigned, so every inject call reads the same providers and, through the cached ones,
 * receives the same singletons.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerApplicationComponent implements ApplicationComponent {
  // Root of the graph, cached by DoubleCheck. Many other factories take this provider as an input,
  // so it is the first field assigned in initialize; reading it earlier would hand those factories
  // null.
  private Provider<Application> applicationProvider;

  private Provider<IBxoLogConfiguration> bxoLogConfigurationProvider;

  private Provider<ISchedulerService> schedulerServiceProvider;

  private Provider<WifiManager> provideWifiManagerProvider;

  // Declared after schedulerServiceProvider but assigned before it in initialize, because the
  // scheduler factory takes this provider as an input. The declaration order of these fields has
  // no effect; only the assignment order inside initialize matters.
  private Provider<IBxoLog> bxoLogProvider;

  // Not wrapped in DoubleCheck or SingleCheck, so nothing is cached here and every get() goes back
  // to the factory. FlexClientProvider receives this Provider object itself rather than one
  // builder.
  private Provider<FlexClientBuilder> flexClientBuilderProvider;

  private Provider<PrefsMonitor> prefsMonitorProvider;

  // Wrapped in SingleCheck: the first value is cached, but without locking, so two threads racing
  // on the first get() can each run the factory once. After that, one instance is returned.
  private Provider<ServerListBuilder> serverListBuilderProvider;

  private Provider<PowerManager> providePowerManagerProvider;

  private Provider<SharedPreferences> sharedPreferencesProvider;

  private Provider<OptionsJsonLoader> optionsJsonLoaderProvider;

  // One PagerStateProvider for the whole component, read from shared preferences and the options
  // loader. Message handlers, fragments and services all receive this same object.
  private Provider<PagerStateProvider> pagerStateProvider;

  private Provider<UserInterfaceUpdater> userInterfaceUpdaterProvider;

  private Provider<IntentSender> intentSenderProvider;

  private Provider<DisconnectedAlarmService> disconnectedAlarmServiceProvider;

  private Provider<OnlineStateHandler> onlineStateHandlerProvider;

  private Provider<ProxyAddressProvider> proxyAddressProvider;

  // One shared FlexClientProvider, built from eight other providers. Services, RpcClient
  // instances, the message-handler factories and the configurator all reach the network client
  // through this single object.
  private Provider<FlexClientProvider> flexClientProvider;

  private Provider<AlarmListPopupHandler> alarmListPopupHandlerProvider;

  private Provider<NfcManager> provideNfcManagerProvider;

  // Unscoped, so each cached consumer that takes it (BeaconDatabase, BeaconStatusReporter,
  // PanicAlarmSender, ScheduleStore, TagDatabase, PositionReporter) receives whatever RpcClient
  // its factory obtains from it, with no caching at this level.
  private Provider<RpcClient> rpcClientProvider;

  private Provider<BeaconDatabase> beaconDatabaseProvider;

  private Provider<BeaconStatusReporter> beaconStatusReporterProvider;

  private Provider<NotificationBarHandler> notificationBarHandlerProvider;

  private Provider<SettingsMonitor> settingsMonitorProvider;

  private Provider<BeaconMonitor> beaconMonitorProvider;

  // A single EmbState that the alarm activities, PanicAlarmSender and every AlarmButtonService
  // built here all share. A change made through one of them is visible to the others.
  private Provider<EmbState> embStateProvider;

  private Provider<PanicAlarmSender> panicAlarmSenderProvider;

  private Provider<ScheduleStore> scheduleStoreProvider;

  private Provider<Vibrator> provideVibratorProvider;

  private Provider<TagDatabase> tagDatabaseProvider;

  private Provider<TagRepeatBlocker> tagRepeatBlockerProvider;

  private Provider<TelephonyManager> provideTelephonyManagerProvider;

  private Provider<BatteryManager> provideBatteryManagerProvider;

  private Provider<ApplicationActivityContext> applicationActivityContextProvider;

  private Provider<SipHandler> sipHandlerProvider;

  private Provider<LoginConfirmationSender> loginConfirmationSenderProvider;

  private Provider<LoginConfirmationHandler> loginConfirmationHandlerProvider;

  private Provider<WiFiLockService> wiFiLockServiceProvider;

  private Provider<WiFiInfoLogger> wiFiInfoLoggerProvider;

  private Provider<WiFiWatcherService> wiFiWatcherServiceProvider;

  private Provider<WifiEnabledStateSetter> wifiEnabledStateSetterProvider;

  private Provider<WifiFallbackHandler> wifiFallbackHandlerProvider;

  private Provider<NetworkContextProvider> networkContextProvider;

  private Provider<WiFiFallbackService> wiFiFallbackServiceProvider;

  private Provider<AirplaneModeWatchingService> airplaneModeWatchingServiceProvider;

  // Unscoped; its only consumer is the ScreenBroadcastReceiver factory, which receives the
  // Provider itself, so how many PowerKeyAlarm objects exist depends on how often that receiver
  // calls get().
  private Provider<PowerKeyAlarm> powerKeyAlarmProvider;

  private Provider<ScreenBroadcastReceiver> screenBroadcastReceiverProvider;

  private Provider<PowerManagementWhiteListingService> powerManagementWhiteListingServiceProvider;

  private Provider<PermissionRequestingService> permissionRequestingServiceProvider;

  private Provider<NfcWatcherService> nfcWatcherServiceProvider;

  private Provider<BluetoothManager> provideBluetoothManagerProvider;

  private Provider<BluetoothWatcherService> bluetoothWatcherServiceProvider;

  private Provider<LocationManager> provideLocationManagerProvider;

  private Provider<LocationModeWatcherService> locationModeWatcherServiceProvider;

  private Provider<PositionReporter> positionReporterProvider;

  private Provider<ConnectivityManager> provideConnectivityManagerProvider;

  // Unscoped, and used only by ConnectivityWatcherService. PagerService does not use this field;
  // it gets its own ConnectivityEnabler from getConnectivityEnabler.
  private Provider<ConnectivityEnabler> connectivityEnablerProvider;

  private Provider<ConnectivityWatcherService> connectivityWatcherServiceProvider;

  private Provider<DeviceInfoReporter> deviceInfoReporterProvider;

  private Provider<RalberixService> ralberixServiceProvider;

  private Provider<SensorManager> provideSensorManagerProvider;

  private Provider<RemoteFileProvider> remoteFileProvider;

  private Provider<CachingFileProvider> cachingFileProvider;

  private Provider<EventNotifier> eventNotifierProvider;

  // The thirteen message-handler providers from here to the login-confirmation handler are all
  // unscoped. They are handed as Provider objects to FlexClientConfigurator, which decides when to
  // obtain handler instances.
  private Provider<DisplayStatusFlexMessageHandler> displayStatusFlexMessageHandlerProvider;

  private Provider<DisplayClearFlexMessageHandler> displayClearFlexMessageHandlerProvider;

  private Provider<PagerBroadcaster> pagerBroadcasterProvider;

  private Provider<DataModelMapper> dataModelMapperProvider;

  private Provider<DisplayAddFlexMessageHandler> displayAddFlexMessageHandlerProvider;

  private Provider<DisplayDeleteFlexMessageHandler> displayDeleteFlexMessageHandlerProvider;

  private Provider<ConfigFlexMessageHandler> configFlexMessageHandlerProvider;

  private Provider<TextMessageFlexMessageHandler> textMessageFlexMessageHandlerProvider;

  private Provider<RpcReplyFlexMessageHandler> rpcReplyFlexMessageHandlerProvider;

  private Provider<ReconnectFlexMessageHandler> reconnectFlexMessageHandlerProvider;

  private Provider<NotifyFlexMessageHandler> notifyFlexMessageHandlerProvider;

  private Provider<SmsRelayFlexMessageHandler> smsRelayFlexMessageHandlerProvider;

  private Provider<AppInstaller> appInstallerProvider;

  private Provider<InstallFlexMessageHandler> installFlexMessageHandlerProvider;

  private Provider<SendLogFlexMessageHandler> sendLogFlexMessageHandlerProvider;

  private Provider<LoginConfirmationFlexMessageHandler> loginConfirmationFlexMessageHandlerProvider;

  private Provider<FlexClientConfigurator> flexClientConfiguratorProvider;

  private Provider<NotificationManager> provideNotificationManagerProvider;

  private Provider<DiscoveryClient> discoveryClientProvider;

  private Provider<AlarmManager> provideAlarmManagerProvider;

  // Private, so the only way in is Builder.build, which checks the module first. All wiring
  // finishes inside this constructor, so every provider field is set before any inject method can
  // run.
  private DaggerApplicationComponent(PagerApplicationModule pagerApplicationModuleParam) {

    initialize(pagerApplicationModuleParam);

  }

  // Each call returns a new Builder with no module set. build() then fails until
  // pagerApplicationModule has been supplied.
  public static Builder builder() {
    return new Builder();
  }

  // Builds a new PagerMenuBuilder on every call, so Pager and AlarmListFragment each get their
  // own. Only the Application passed in is shared.
  private PagerMenuBuilder getPagerMenuBuilder() {
    return PagerMenuBuilder_Factory.newInstance(applicationProvider.get());
  }

  // Calls the constructor directly instead of going through rpcClientProvider, but uses the same
  // three inputs. Every call yields a new RpcClient; the FlexClientProvider, Application and
  // scheduler inside it are the shared singletons.
  private RpcClient getRpcClient() {
    return new RpcClient(flexClientProvider.get(), applicationProvider.get(), schedulerServiceProvider.get());
  }

  // A new ModuleManager for each Pager injection, holding the shared log.
  private ModuleManager getModuleManager() {
    return new ModuleManager(bxoLogProvider.get());
  }

  // A fresh reader per call that wraps the single cached NfcManager. Pager, SecTagScanTagFragment
  // and SecTagLoginPromptActivity therefore each get their own reader.
  private ForegroundTagReader getForegroundTagReader() {
    return new ForegroundTagReader(provideNfcManagerProvider.get(), bxoLogProvider.get());
  }

  // Creates the player with its no-argument constructor and passes it through the module's static
  // provide method. No VideoModule instance is involved.
  private IVideoPlayer getProvideExoVideoPlayer() {
    return VideoModule_ProvideExoVideoPlayerFactory.provideExoVideoPlayer(new ExoVideoPlayer());
  }

  private IVideoPlayer getProvideMjpegVideoPlayer() {
    return VideoModule_ProvideMjpegVideoPlayerFactory.provideMjpegVideoPlayer(new MjpegVideoPlayer());
  }

  // A two-element set of the ExoPlayer-based and MJPEG players, built anew on each call. Because
  // the set holds fresh players, no two VideoActivity instances share a player object.
  private Set<IVideoPlayer> getSetOfIVideoPlayer() {
    return SetBuilder.<IVideoPlayer>newSetBuilder(2).add(getProvideExoVideoPlayer()).add(getProvideMjpegVideoPlayer()).build();
  }

  // Combines the fresh player set with the shared log, so each VideoActivity injection builds a
  // new FormatSelectingVideoPlayer and two new underlying players.
  private FormatSelectingVideoPlayer getFormatSelectingVideoPlayer() {
    return FormatSelectingVideoPlayer_Factory.newInstance(getSetOfIVideoPlayer(), bxoLogProvider.get());
  }

  // Like the other IStartable helpers that read a DoubleCheck field, this returns the same cached
  // service on every call. Rebuilding the startable set does not create a new WiFiLockService.
  private IStartable getProvideWifiLockService() {
    return ServiceModule_ProvideWifiLockServiceFactory.provideWifiLockService(wiFiLockServiceProvider.get());
  }

  private IStartable getProvideWifiWatcherService() {
    return ServiceModule_ProvideWifiWatcherServiceFactory.provideWifiWatcherService(wiFiWatcherServiceProvider.get());
  }

  private IStartable getProvideWifiFallbackService() {
    return ServiceModule_ProvideWifiFallbackServiceFactory.provideWifiFallbackService(wiFiFallbackServiceProvider.get());
  }

  private IStartable getProvideAirplaneModeWatchingService() {
    return ServiceModule_ProvideAirplaneModeWatchingServiceFactory.provideAirplaneModeWatchingService(airplaneModeWatchingServiceProvider.get());
  }

  private IStartable getProvideScreenBroadcastReceiver() {
    return ServiceModule_ProvideScreenBroadcastReceiverFactory.provideScreenBroadcastReceiver(screenBroadcastReceiverProvider.get());
  }

  private IStartable getProvideAlarmListPopupHandler() {
    return ServiceModule_ProvideAlarmListPopupHandlerFactory.provideAlarmListPopupHandler(alarmListPopupHandlerProvider.get());
  }

  private IStartable getProvidePowerManagementWhiteListingService() {
    return ServiceModule_ProvidePowerManagementWhiteListingServiceFactory.providePowerManagementWhiteListingService(powerManagementWhiteListingServiceProvider.get());
  }

  private IStartable getProvidePermissionRequestingService() {
    return ServiceModule_ProvidePermissionRequestingServiceFactory.providePermissionRequestingService(permissionRequestingServiceProvider.get());
  }

  private IStartable getProvideNfcWatcherService() {
    return ServiceModule_ProvideNfcWatcherServiceFactory.provideNfcWatcherService(nfcWatcherServiceProvider.get());
  }

  private IStartable getProvideBluetoothWatcherService() {
    return ServiceModule_ProvideBluetoothWatcherServiceFactory.provideBluetoothWatcherService(bluetoothWatcherServiceProvider.get());
  }

  private IStartable getProvideLocationModeWatcherService() {
    return ServiceModule_ProvideLocationModeWatcherServiceFactory.provideLocationModeWatcherService(locationModeWatcherServiceProvider.get());
  }

  // The same BeaconMonitor is also injected into Pager, BeaconScannerFragment and
  // AlarmSendingService, and is an input to PanicAlarmSender and PositionReporter. Starting it
  // through the set affects the object all of these hold.
  private IStartable getProvideBeaconMonitor() {
    return ServiceModule_ProvideBeaconMonitorFactory.provideBeaconMonitor(beaconMonitorProvider.get());
  }

  private IStartable getProvideBeaconStatusReporter() {
    return ServiceModule_ProvideBeaconStatusReporterFactory.provideBeaconStatusReporter(beaconStatusReporterProvider.get());
  }

  // PositionReporter was built from the same BeaconDatabase and BeaconMonitor singletons that the
  // beacon fragments use.
  private IStartable getProvidePositionReporter() {
    return ServiceModule_ProvidePositionReporterFactory.providePositionReporter(positionReporterProvider.get());
  }

  private IStartable getProvideConnectivityWatcherService() {
    return ServiceModule_ProvideConnectivityWatcherServiceFactory.provideConnectivityWatcherService(connectivityWatcherServiceProvider.get());
  }

  private IStartable getProvideDeviceInfoReporter() {
    return ServiceModule_ProvideDeviceInfoReporterFactory.provideDeviceInfoReporter(deviceInfoReporterProvider.get());
  }

  // The SipHandler started through this set is the same cached object that CallActivity receives.
  private IStartable getProvideSipHandler() {
    return ServiceModule_ProvideSipHandlerFactory.provideSipHandler(sipHandlerProvider.get());
  }

  // Built with new rather than taken from a cached provider, so each call to getSetOfIStartable
  // creates another AlarmNotificationService. Its inputs are the shared PagerStateProvider,
  // NotificationBarHandler and SettingsMonitor.
  private AlarmNotificationService getAlarmNotificationService() {
    return new AlarmNotificationService(applicationProvider.get(), pagerStateProvider.get(), notificationBarHandlerProvider.get(), settingsMonitorProvider.get());
  }

  private IStartable getProvideAlarmNotificationService() {
    return ServiceModule_ProvideAlarmNotificationServiceFactory.provideAlarmNotificationService(getAlarmNotificationService());
  }

  // A fresh AlarmButtonService per call. It shares the EmbState and PanicAlarmSender singletons,
  // so button presses handled by any instance go through the same sender and state.
  private AlarmButtonService getAlarmButtonService() {
    return new AlarmButtonService(bxoLogProvider.get(), provideVibratorProvider.get(), applicationProvider.get(), providePowerManagerProvider.get(), embStateProvider.get(), panicAlarmSenderProvider.get());
  }

  private IStartable getProvideAlarmButtonService() {
    return EmbModule_ProvideAlarmButtonServiceFactory.provideAlarmButtonService(getAlarmButtonService());
  }

  // Fresh per call, like AlarmButtonService, but built on the cached BluetoothManager and the
  // shared PanicAlarmSender.
  private BleAlarmService getBleAlarmService() {
    return new BleAlarmService(provideBluetoothManagerProvider.get(), bxoLogProvider.get(), applicationProvider.get(), panicAlarmSenderProvider.get());
  }

  private IStartable getProvideBleAlarmService() {
    return EmbModule_ProvideBleAlarmServiceFactory.provideBleAlarmService(getBleAlarmService());
  }

  private IStartable getProvideRalberixService() {
    return EmbModule_ProvideRalberixServiceFactory.provideRalberixService(ralberixServiceProvider.get());
  }

  // This same PanicAlarmSender is injected into Pager and AutoAlarmActivity and given to
  // PowerKeyAlarm and AlarmButtonService, so the startable and the direct users operate on one
  // object.
  private IStartable getProvidePanicAlarmSender() {
    return EmbModule_ProvidePanicAlarmSenderFactory.providePanicAlarmSender(panicAlarmSenderProvider.get());
  }

  // Built fresh per call from the cached SensorManager and the shared log.
  private MotionMonitoringService getMotionMonitoringService() {
    return new MotionMonitoringService(provideSensorManagerProvider.get(), bxoLogProvider.get());
  }

  private IStartable getProvideMotionMonitoringService() {
    return EmbModule_ProvideMotionMonitoringServiceFactory.provideMotionMonitoringService(getMotionMonitoringService());
  }

  // Contains 23 contributions; the SetBuilder is presized to match. Nineteen are cached singletons
  // and four are built anew: AlarmNotification, AlarmButton, BleAlarm and MotionMonitoring. Every
  // get() made here runs while building the set, so injecting PagerService forces all nineteen
  // singletons, and everything they depend on, to be created at that moment. A second call yields
  // a different set holding four new objects.
  private Set<IStartable> getSetOfIStartable() {
    return SetBuilder.<IStartable>newSetBuilder(23).add(getProvideWifiLockService()).add(getProvideWifiWatcherService()).add(getProvideWifiFallbackService()).add(getProvideAirplaneModeWatchingService()).add(getProvideScreenBroadcastReceiver()).add(getProvideAlarmListPopupHandler()).add(getProvidePowerManagementWhiteListingService()).add(getProvidePermissionRequestingService()).add(getProvideNfcWatcherService()).add(getProvideBluetoothWatcherService()).add(getProvideLocationModeWatcherService()).add(getProvideBeaconMonitor()).add(getProvideBeaconStatusReporter()).add(getProvidePositionReporter()).add(getProvideConnectivityWatcherService()).add(getProvideDeviceInfoReporter()).add(getProvideSipHandler()).add(getProvideAlarmNotificationService()).add(getProvideAlarmButtonService()).add(getProvideBleAlarmService()).add(getProvideRalberixService()).add(getProvidePanicAlarmSender()).add(getProvideMotionMonitoringService()).build();
  }

  // Builds a new setter around the cached WifiManager. Its only caller is getConnectivityEnabler.
  private WifiEnabledStateSetter getWifiEnabledStateSetter() {
    return new WifiEnabledStateSetter(provideWifiManagerProvider.get());
  }

  // The PagerService copy of ConnectivityEnabler is built here rather than taken from
  // connectivityEnablerProvider. It shares the WifiFallbackHandler singleton with
  // WiFiFallbackService, but its WifiEnabledStateSetter is a separate instance from the one inside
  // that handler.
  private ConnectivityEnabler getConnectivityEnabler() {
    return new ConnectivityEnabler(sharedPreferencesProvider.get(), wifiFallbackHandlerProvider.get(), getWifiEnabledStateSetter(), bxoLogProvider.get());
  }

  // A new broadcaster per call. PagerService gets one here, and DisplayAddFlexMessageHandler gets
  // its own through pagerBroadcasterProvider.
  private PagerBroadcaster getPagerBroadcaster() {
    return new PagerBroadcaster(applicationProvider.get());
  }

  // Wraps a fresh RpcClient with the shared log; only ScheduleSynchronizationIntentService uses
  // this wrapper.
  private DefaultScheduleRpcClient getDefaultScheduleRpcClient() {
    return new DefaultScheduleRpcClient(getRpcClient(), bxoLogProvider.get());
  }

  // A new installer for each SmsReceiver injection. InstallFlexMessageHandler obtains its
  // installer separately through appInstallerProvider.
  private AppInstaller getAppInstaller() {
    return new AppInstaller(applicationProvider.get(), bxoLogProvider.get(), flexClientProvider.get());
  }

  // Only wires providers together; no get() is called in this method, so no object is built until
  // something is injected or asks the component. Order is the one rule: each create call captures
  // the provider fields it is given at that moment. Any field read before its own assignment would
  // still be null, and the resulting factory would fail on its first get(). For example,
  // flexClientProvider must come after onlineStateHandlerProvider and proxyAddressProvider.
  @SuppressWarnings("unchecked")
  private void initialize(final PagerApplicationModule pagerApplicationModuleParam) {
    // Wrapped in DoubleCheck, so the first get() asks the module and later calls return that same
    // Application, with locking to keep concurrent first calls from getting different values.
    this.applicationProvider = DoubleCheck.provider(PagerApplicationModule_ApplicationFactory.create(pagerApplicationModuleParam));
    // The log configuration comes before the log itself, and the log before the scheduler, because
    // each factory captures the previous provider.
    this.bxoLogConfigurationProvider = DoubleCheck.provider(PagerApplicationModule_BxoLogConfigurationFactory.create(pagerApplicationModuleParam, applicationProvider));
    this.bxoLogProvider = DoubleCheck.provider(PagerApplicationModule_BxoLogFactory.create(pagerApplicationModuleParam, applicationProvider, bxoLogConfigurationProvider));
    this.schedulerServiceProvider = DoubleCheck.provider(PagerApplicationModule_SchedulerServiceFactory.create(pagerApplicationModuleParam, bxoLogProvider));
    this.provideWifiManagerProvider = DoubleCheck.provider(PagerApplicationModule_ProvideWifiManagerFactory.create(pagerApplicationModuleParam));
    // Needs log, scheduler and WifiManager, all assigned just above; this provider is left
    // unscoped.
    this.flexClientBuilderProvider = FlexClientBuilder_Factory.create(bxoLogProvider, schedulerServiceProvider, provideWifiManagerProvider);
    this.prefsMonitorProvider = DoubleCheck.provider(PrefsMonitor_Factory.create(applicationProvider, bxoLogProvider));
    this.serverListBuilderProvider = SingleCheck.provider(ServerListBuilder_Factory.create());
    this.providePowerManagerProvider = DoubleCheck.provider(PagerApplicationModule_ProvidePowerManagerFactory.create(pagerApplicationModuleParam));
    this.sharedPreferencesProvider = DoubleCheck.provider(PagerApplicationModule_SharedPreferencesFactory.create(pagerApplicationModuleParam));
    this.optionsJsonLoaderProvider = SingleCheck.provider(OptionsJsonLoader_Factory.create(applicationProvider));
    // Must follow both sharedPreferencesProvider and optionsJsonLoaderProvider; if either were
    // assigned later, null would be captured here.
    this.pagerStateProvider = DoubleCheck.provider(PagerStateProvider_Factory.create(sharedPreferencesProvider, optionsJsonLoaderProvider));
    this.userInterfaceUpdaterProvider = SingleCheck.provider(UserInterfaceUpdater_Factory.create(applicationProvider, pagerStateProvider));
    this.intentSenderProvider = IntentSender_Factory.create(applicationProvider);
    this.disconnectedAlarmServiceProvider = DoubleCheck.provider(DisconnectedAlarmService_Factory.create(intentSenderProvider, applicationProvider));
    // Takes six providers, including disconnectedAlarmServiceProvider, which in turn needs
    // intentSenderProvider. That is why those two lines precede this one.
    this.onlineStateHandlerProvider = DoubleCheck.provider(OnlineStateHandler_Factory.create(pagerStateProvider, userInterfaceUpdaterProvider, schedulerServiceProvider, disconnectedAlarmServiceProvider, sharedPreferencesProvider, bxoLogProvider));
    this.proxyAddressProvider = DoubleCheck.provider(ProxyAddressProvider_Factory.create(applicationProvider));
    // Takes eight providers, the most recent being onlineStateHandlerProvider and
    // proxyAddressProvider, so this line has to come after both. Everything that talks to the
    // network client is assigned below it.
    this.flexClientProvider = DoubleCheck.provider(FlexClientProvider_Factory.create(flexClientBuilderProvider, prefsMonitorProvider, serverListBuilderProvider, providePowerManagerProvider, schedulerServiceProvider, applicationProvider, onlineStateHandlerProvider, proxyAddressProvider));
    this.alarmListPopupHandlerProvider = DoubleCheck.provider(AlarmListPopupHandler_Factory.create(prefsMonitorProvider, applicationProvider, bxoLogProvider));
    this.provideNfcManagerProvider = DoubleCheck.provider(PagerApplicationModule_ProvideNfcManagerFactory.create(pagerApplicationModuleParam));
    // Assigned right after flexClientProvider because it captures it. It must also precede the
    // beacon, schedule and tag providers that take it as input.
    this.rpcClientProvider = RpcClient_Factory.create(flexClientProvider, applicationProvider, schedulerServiceProvider);
    this.beaconDatabaseProvider = DoubleCheck.provider(BeaconDatabase_Factory.create(rpcClientProvider, bxoLogProvider));
    // BeaconStatusReporter needs beaconDatabaseProvider from the previous line, and BeaconMonitor
    // below needs this one, which forms a chain of three.
    this.beaconStatusReporterProvider = DoubleCheck.provider(BeaconStatusReporter_Factory.create(rpcClientProvider, schedulerServiceProvider, prefsMonitorProvider, bxoLogProvider, beaconDatabaseProvider));
    this.notificationBarHandlerProvider = DoubleCheck.provider(NotificationBarHandler_Factory.create(applicationProvider, pagerStateProvider));
    this.settingsMonitorProvider = DoubleCheck.provider(SettingsMonitor_Factory.create(applicationProvider, bxoLogProvider));
    // Needs the status reporter, the notification bar handler and the settings monitor, so it sits
    // after all three.
    this.beaconMonitorProvider = DoubleCheck.provider(BeaconMonitor_Factory.create(bxoLogProvider, applicationProvider, beaconStatusReporterProvider, notificationBarHandlerProvider, settingsMonitorProvider));
    this.embStateProvider = DoubleCheck.provider(EmbState_Factory.create());
    // Placed after beaconMonitorProvider and embStateProvider, both of which it captures.
    this.panicAlarmSenderProvider = DoubleCheck.provider(PanicAlarmSender_Factory.create(embStateProvider, bxoLogProvider, rpcClientProvider, beaconMonitorProvider));
    this.scheduleStoreProvider = DoubleCheck.provider(ScheduleStore_Factory.create(rpcClientProvider, bxoLogProvider, applicationProvider));
    this.provideVibratorProvider = DoubleCheck.provider(PagerApplicationModule_ProvideVibratorFactory.create(pagerApplicationModuleParam));
    this.tagDatabaseProvider = DoubleCheck.provider(TagDatabase_Factory.create(rpcClientProvider, bxoLogProvider));
    this.tagRepeatBlockerProvider = DoubleCheck.provider(TagRepeatBlocker_Factory.create());
    this.provideTelephonyManagerProvider = DoubleCheck.provider(PagerApplicationModule_ProvideTelephonyManagerFactory.create(pagerApplicationModuleParam));
    this.provideBatteryManagerProvider = DoubleCheck.provider(PagerApplicationModule_ProvideBatteryManagerFactory.create(pagerApplicationModuleParam));
    // Built from the cached TelephonyManager and BatteryManager providers assigned on the two
    // lines above. SipHandler and EventNotifier then take this same context object.
    this.applicationActivityContextProvider = DoubleCheck.provider(ApplicationActivityContext_Factory.create(provideTelephonyManagerProvider, provideBatteryManagerProvider));
    this.sipHandlerProvider = DoubleCheck.provider(SipHandler_Factory.create(bxoLogProvider, applicationProvider, notificationBarHandlerProvider, prefsMonitorProvider, applicationActivityContextProvider));
    this.loginConfirmationSenderProvider = DoubleCheck.provider(LoginConfirmationSender_Factory.create(flexClientProvider));
    this.loginConfirmationHandlerProvider = DoubleCheck.provider(LoginConfirmationHandler_Factory.create(applicationProvider, notificationBarHandlerProvider));
    this.wiFiLockServiceProvider = DoubleCheck.provider(WiFiLockService_Factory.create(provideWifiManagerProvider, sharedPreferencesProvider, bxoLogProvider));
    this.wiFiInfoLoggerProvider = DoubleCheck.provider(WiFiInfoLogger_Factory.create(bxoLogProvider));
    this.wiFiWatcherServiceProvider = DoubleCheck.provider(WiFiWatcherService_Factory.create(sharedPreferencesProvider, schedulerServiceProvider, provideWifiManagerProvider, applicationProvider, bxoLogProvider, wiFiInfoLoggerProvider));
    // The Wi-Fi chain runs from top to bottom: an unscoped state setter, a cached fallback handler
    // that captures it, an unscoped network context, and a cached fallback service that uses the
    // handler together with flexClientProvider.
    this.wifiEnabledStateSetterProvider = WifiEnabledStateSetter_Factory.create(provideWifiManagerProvider);
    this.wifiFallbackHandlerProvider = DoubleCheck.provider(WifiFallbackHandler_Factory.create(wifiEnabledStateSetterProvider, schedulerServiceProvider));
    this.networkContextProvider = NetworkContextProvider_Factory.create(provideWifiManagerProvider);
    this.wiFiFallbackServiceProvider = DoubleCheck.provider(WiFiFallbackService_Factory.create(wifiFallbackHandlerProvider, prefsMonitorProvider, flexClientProvider, networkContextProvider, bxoLogProvider));
    this.airplaneModeWatchingServiceProvider = DoubleCheck.provider(AirplaneModeWatchingService_Factory.create(applicationProvider, bxoLogProvider));
    // Assigned before screenBroadcastReceiverProvider, which is this provider's only consumer.
    this.powerKeyAlarmProvider = PowerKeyAlarm_Factory.create(provideVibratorProvider, bxoLogProvider, panicAlarmSenderProvider, applicationProvider);
    this.screenBroadcastReceiverProvider = DoubleCheck.provider(ScreenBroadcastReceiver_Factory.create(prefsMonitorProvider, applicationProvider, alarmListPopupHandlerProvider, bxoLogProvider, powerKeyAlarmProvider));
    this.powerManagementWhiteListingServiceProvider = DoubleCheck.provider(PowerManagementWhiteListingService_Factory.create(applicationProvider, bxoLogProvider, providePowerManagerProvider));
    this.permissionRequestingServiceProvider = DoubleCheck.provider(PermissionRequestingService_Factory.create(applicationProvider, bxoLogProvider));
    this.nfcWatcherServiceProvider = DoubleCheck.provider(NfcWatcherService_Factory.create(schedulerServiceProvider, applicationProvider, bxoLogProvider, settingsMonitorProvider));
    this.provideBluetoothManagerProvider = DoubleCheck.provider(PagerApplicationModule_ProvideBluetoothManagerFactory.create(pagerApplicationModuleParam));
    this.bluetoothWatcherServiceProvider = DoubleCheck.provider(BluetoothWatcherService_Factory.create(schedulerServiceProvider, applicationProvider, bxoLogProvider, settingsMonitorProvider, provideBluetoothManagerProvider));
    this.provideLocationManagerProvider = DoubleCheck.provider(PagerApplicationModule_ProvideLocationManagerFactory.create(pagerApplicationModuleParam));
    this.locationModeWatcherServiceProvider = DoubleCheck.provider(LocationModeWatcherService_Factory.create(schedulerServiceProvider, applicationProvider, bxoLogProvider, settingsMonitorProvider, provideLocationManagerProvider));
    this.positionReporterProvider = DoubleCheck.provider(PositionReporter_Factory.create(beaconDatabaseProvider, beaconMonitorProvider, rpcClientProvider, schedulerServiceProvider, prefsMonitorProvider, bxoLogProvider));
    this.provideConnectivityManagerProvider = DoubleCheck.provider(PagerApplicationModule_ProvideConnectivityManagerFactory.create(pagerApplicationModuleParam));
    // Captures wifiFallbackHandlerProvider and wifiEnabledStateSetterProvider from the Wi-Fi chain
    // above, so it cannot move above that chain.
    this.connectivityEnablerProvider = ConnectivityEnabler_Factory.create(sharedPreferencesProvider, wifiFallbackHandlerProvider, wifiEnabledStateSetterProvider, bxoLogProvider);
    this.connectivityWatcherServiceProvider = DoubleCheck.provider(ConnectivityWatcherService_Factory.create(applicationProvider, flexClientProvider, provideConnectivityManagerProvider, connectivityEnablerProvider, bxoLogProvider));
    this.deviceInfoReporterProvider = DoubleCheck.provider(DeviceInfoReporter_Factory.create(applicationProvider, bxoLogProvider, flexClientProvider));
    this.ralberixServiceProvider = DoubleCheck.provider(RalberixService_Factory.create(bxoLogProvider, applicationProvider, settingsMonitorProvider));
    this.provideSensorManagerProvider = DoubleCheck.provider(PagerApplicationModule_ProvideSensorManagerFactory.create(pagerApplicationModuleParam));
    // Remote and caching file providers are unscoped and layered: the caching one captures the
    // remote one. EventNotifier then captures the caching one, so none of these three lines can be
    // reordered.
    this.remoteFileProvider = RemoteFileProvider_Factory.create(flexClientProvider, applicationProvider, bxoLogProvider);
    this.cachingFileProvider = CachingFileProvider_Factory.create(applicationProvider, remoteFileProvider, bxoLogProvider);
    // Has nine inputs, and also depends on screenBroadcastReceiverProvider and
    // applicationActivityContextProvider from further up. This is one of the later cached
    // providers for that reason.
    this.eventNotifierProvider = DoubleCheck.provider(EventNotifier_Factory.create(sharedPreferencesProvider, provideVibratorProvider, schedulerServiceProvider, providePowerManagerProvider, applicationProvider, screenBroadcastReceiverProvider, cachingFileProvider, bxoLogProvider, applicationActivityContextProvider));
    this.displayStatusFlexMessageHandlerProvider = DisplayStatusFlexMessageHandler_Factory.create(pagerStateProvider, userInterfaceUpdaterProvider, bxoLogProvider);
    this.displayClearFlexMessageHandlerProvider = DisplayClearFlexMessageHandler_Factory.create(pagerStateProvider, userInterfaceUpdaterProvider, eventNotifierProvider, bxoLogProvider);
    this.pagerBroadcasterProvider = PagerBroadcaster_Factory.create(applicationProvider);
    // SingleCheck caching: one DataModelMapper is normally reused, but concurrent first use can
    // build two.
    this.dataModelMapperProvider = SingleCheck.provider(DataModelMapper_Factory.create(optionsJsonLoaderProvider));
    // Seven inputs, the widest of the message handlers. It mixes cached singletons such as
    // eventNotifierProvider with unscoped ones such as pagerBroadcasterProvider.
    this.displayAddFlexMessageHandlerProvider = DisplayAddFlexMessageHandler_Factory.create(pagerStateProvider, userInterfaceUpdaterProvider, eventNotifierProvider, alarmListPopupHandlerProvider, pagerBroadcasterProvider, bxoLogProvider, dataModelMapperProvider);
    this.displayDeleteFlexMessageHandlerProvider = DisplayDeleteFlexMessageHandler_Factory.create(pagerStateProvider, userInterfaceUpdaterProvider, eventNotifierProvider, bxoLogProvider);
    this.configFlexMessageHandlerProvider = ConfigFlexMessageHandler_Factory.create(pagerStateProvider, userInterfaceUpdaterProvider, flexClientProvider, applicationProvider, bxoLogProvider, settingsMonitorProvider);
    this.textMessageFlexMessageHandlerProvider = TextMessageFlexMessageHandler_Factory.create(pagerStateProvider, notificationBarHandlerProvider, userInterfaceUpdaterProvider);
    this.rpcReplyFlexMessageHandlerProvider = RpcReplyFlexMessageHandler_Factory.create(pagerStateProvider, applicationProvider);
    this.reconnectFlexMessageHandlerProvider = ReconnectFlexMessageHandler_Factory.create(pagerStateProvider, flexClientProvider);
    this.notifyFlexMessageHandlerProvider = NotifyFlexMessageHandler_Factory.create(pagerStateProvider, tagDatabaseProvider, beaconDatabaseProvider, applicationProvider, bxoLogProvider);
    this.smsRelayFlexMessageHandlerProvider = SmsRelayFlexMessageHandler_Factory.create(pagerStateProvider, flexClientProvider, applicationProvider);
    this.appInstallerProvider = AppInstaller_Factory.create(applicationProvider, bxoLogProvider, flexClientProvider);
    // Receives appInstallerProvider, which is unscoped, so each handler this factory builds is
    // given whatever installer that provider yields.
    this.installFlexMessageHandlerProvider = InstallFlexMessageHandler_Factory.create(pagerStateProvider, appInstallerProvider);
    this.sendLogFlexMessageHandlerProvider = SendLogFlexMessageHandler_Factory.create(pagerStateProvider, flexClientProvider, bxoLogProvider, applicationProvider);
    this.loginConfirmationFlexMessageHandlerProvider = LoginConfirmationFlexMessageHandler_Factory.create(pagerStateProvider, loginConfirmationHandlerProvider, bxoLogProvider);
    // Receives flexClientProvider plus all thirteen handler providers assigned above, which is why
    // it is the last flex-related assignment. The configurator itself is cached, but the handler
    // providers inside it are not.
    this.flexClientConfiguratorProvider = DoubleCheck.provider(FlexClientConfigurator_Factory.create(flexClientProvider, displayStatusFlexMessageHandlerProvider, displayClearFlexMessageHandlerProvider, displayAddFlexMessageHandlerProvider, displayDeleteFlexMessageHandlerProvider, configFlexMessageHandlerProvider, textMessageFlexMessageHandlerProvider, rpcReplyFlexMessageHandlerProvider, reconnectFlexMessageHandlerProvider, notifyFlexMessageHandlerProvider, smsRelayFlexMessageHandlerProvider, installFlexMessageHandlerProvider, sendLogFlexMessageHandlerProvider, loginConfirmationFlexMessageHandlerProvider));
    this.provideNotificationManagerProvider = DoubleCheck.provider(PagerApplicationModule_ProvideNotificationManagerFactory.create(pagerApplicationModuleParam));
    // DiscoveryClient shares the cached WifiManager, FlexClientProvider and ProxyAddressProvider
    // with the rest of the graph.
    this.discoveryClientProvider = DoubleCheck.provider(DiscoveryClient_Factory.create(provideWifiManagerProvider, flexClientProvider, applicationProvider, proxyAddressProvider));
    this.provideAlarmManagerProvider = DoubleCheck.provider(PagerApplicationModule_ProvideAlarmManagerFactory.create(pagerApplicationModuleParam));
  }

  // Every public inject method delegates to a private helper that sets the fields and returns the
  // same instance. The return value is discarded because the caller already holds the object.
  @Override
  public void inject(Pager pager) {
    injectPager(pager);
  }

  @Override
  public void inject(AlarmListFragment alarmListFragment) {
    injectAlarmListFragment(alarmListFragment);
  }

  @Override
  public void inject(BeaconScannerFragment beaconScannerFragment) {
    injectBeaconScannerFragment(beaconScannerFragment);
  }

  @Override
  public void inject(WifiScannerFragment wifiScannerFragment) {
    injectWifiScannerFragment(wifiScannerFragment);
  }

  @Override
  public void inject(DataConnectivityHack dataConnectivityHack) {
    injectDataConnectivityHack(dataConnectivityHack);
  }

  @Override
  public void inject(SecTagSelectUserFragment secTagSelectUserFragment) {
    injectSecTagSelectUserFragment(secTagSelectUserFragment);
  }

  @Override
  public void inject(SecTagScanTagFragment secTagScanTagFragment) {
    injectSecTagScanTagFragment(secTagScanTagFragment);
  }

  @Override
  public void inject(SecTagLoginPromptActivity secTagLoginPromptActivity) {
    injectSecTagLoginPromptActivity(secTagLoginPromptActivity);
  }

  @Override
  public void inject(ScheduleLoadingActivity scheduleLoadingActivity) {
    injectScheduleLoadingActivity(scheduleLoadingActivity);
  }

  @Override
  public void inject(ScheduleVisitActivity scheduleVisitActivity) {
    injectScheduleVisitActivity(scheduleVisitActivity);
  }

  @Override
  public void inject(ScheduleActivity scheduleActivity) {
    injectScheduleActivity(scheduleActivity);
  }

  @Override
  public void inject(ScheduleFragment scheduleFragment) {
    injectScheduleFragment(scheduleFragment);
  }

  @Override
  public void inject(RecordBrowserActivity recordBrowserActivity) {
    injectRecordBrowserActivity(recordBrowserActivity);
  }

  @Override
  public void inject(VideoActivity videoActivity) {
    injectVideoActivity(videoActivity);
  }

  @Override
  public void inject(TagViewer tagViewer) {
    injectTagViewer(tagViewer);
  }

  @Override
  public void inject(TagDatabaseDisplayActivity tagDatabaseDisplayActivity) {
    injectTagDatabaseDisplayActivity(tagDatabaseDisplayActivity);
  }

  @Override
  public void inject(AutoAlarmActivity autoAlarmActivity) {
    injectAutoAlarmActivity(autoAlarmActivity);
  }

  @Override
  public void inject(ButtonAlarmActivity buttonAlarmActivity) {
    injectButtonAlarmActivity(buttonAlarmActivity);
  }

  @Override
  public void inject(PanicAlarmActivity panicAlarmActivity) {
    injectPanicAlarmActivity(panicAlarmActivity);
  }

  @Override
  public void inject(DiallerActivity diallerActivity) {
    injectDiallerActivity(diallerActivity);
  }

  @Override
  public void inject(CallActivity callActivity) {
    injectCallActivity(callActivity);
  }

  @Override
  public void inject(ConfirmLoginActivity confirmLoginActivity) {
    injectConfirmLoginActivity(confirmLoginActivity);
  }

  @Override
  public void inject(CallEndedActivity callEndedActivity) {
    injectCallEndedActivity(callEndedActivity);
  }

  @Override
  public void inject(BeaconAddingActivity beaconAddingActivity) {
    injectBeaconAddingActivity(beaconAddingActivity);
  }

  @Override
  public void inject(SimUnlockWaitActivity simUnlockWaitActivity) {
    injectSimUnlockWaitActivity(simUnlockWaitActivity);
  }

  // Injecting PagerService is the most expensive call here: it builds the 23-element startable set
  // and so creates every singleton those startables need.
  @Override
  public void inject(PagerService pagerService) {
    injectPagerService(pagerService);
  }

  @Override
  public void inject(RegistrationService registrationService) {
    injectRegistrationService(registrationService);
  }

  @Override
  public void inject(NotificationMutingService notificationMutingService) {
    injectNotificationMutingService(notificationMutingService);
  }

  @Override
  public void inject(LocalAlarmService localAlarmService) {
    injectLocalAlarmService(localAlarmService);
  }

  @Override
  public void inject(NoticeSendingService noticeSendingService) {
    injectNoticeSendingService(noticeSendingService);
  }

  @Override
  public void inject(AlarmSendingService alarmSendingService) {
    injectAlarmSendingService(alarmSendingService);
  }

  @Override
  public void inject(ScheduleSynchronizationIntentService scheduleSynchronizationIntentService) {
    injectScheduleSynchronizationIntentService(scheduleSynchronizationIntentService);
  }

  @Override
  public void inject(ReminderGeneratorIntentService reminderGeneratorIntentService) {
    injectReminderGeneratorIntentService(reminderGeneratorIntentService);
  }

  @Override
  public void inject(SessionTimeoutIntentService sessionTimeoutIntentService) {
    injectSessionTimeoutIntentService(sessionTimeoutIntentService);
  }

  @Override
  public void inject(ManagementDataProviderIntentService managementDataProviderIntentService) {
    injectManagementDataProviderIntentService(managementDataProviderIntentService);
  }

  @Override
  public void inject(LogUploadService logUploadService) {
    injectLogUploadService(logUploadService);
  }

  @Override
  public void inject(BootBroadcastReceiver bootBroadcastReceiver) {
    injectBootBroadcastReceiver(bootBroadcastReceiver);
  }

  @Override
  public void inject(ScheduleClearingLogoutReceiver scheduleClearingLogoutReceiver) {
    injectScheduleClearingLogoutReceiver(scheduleClearingLogoutReceiver);
  }

  @Override
  public void inject(SmsReceiver smsReceiver) {
    injectSmsReceiver(smsReceiver);
  }

  // Intentionally left without any injection, so the application object gets no fields from this
  // component.
  @Override
  public void inject(PagerApplication pagerApplication) {
    /* Do nothing. */
  }

  // Returns the cached Application from the module, the same object every other provider was
  // given.
  @Override
  public Application application() {
    return applicationProvider.get();
  }

  // Base-class fields (container and log) are set before Pager's own. Each injection creates a new
  // PausableComponentContainer, so no container is shared between activities. The log is set twice
  // through two injectors, both times with the same singleton. PagerMenuBuilder, RpcClient,
  // ModuleManager and ForegroundTagReader are fresh, while the popup handler, beacon monitor and
  // alarm sender are shared.
  private Pager injectPager(Pager instance) {
    AbstractPagerActivity_MembersInjector.injectContainer(instance, new PausableComponentContainer());
    AbstractPagerActivity_MembersInjector.injectBxoLog(instance, bxoLogProvider.get());
    Pager_MembersInjector.injectPagerMenuBuilder(instance, getPagerMenuBuilder());
    Pager_MembersInjector.injectLog(instance, bxoLogProvider.get());
    Pager_MembersInjector.injectRpcClient(instance, getRpcClient());
    Pager_MembersInjector.injectModuleManager(instance, getModuleManager());
    Pager_MembersInjector.injectPopupHandler(instance, alarmListPopupHandlerProvider.get());
    Pager_MembersInjector.injectTagReader(instance, getForegroundTagReader());
    Pager_MembersInjector.injectBeaconMonitor(instance, beaconMonitorProvider.get());
    Pager_MembersInjector.injectAlarmSender(instance, panicAlarmSenderProvider.get());
    return instance;
  }

  // Gets a fresh PagerMenuBuilder, but the shared PagerStateProvider and SharedPreferences.
  private AlarmListFragment injectAlarmListFragment(AlarmListFragment instance) {
    AlarmListFragment_MembersInjector.injectPagerStateProvider(instance, pagerStateProvider.get());
    AlarmListFragment_MembersInjector.injectPagerMenuBuilder(instance, getPagerMenuBuilder());
    AlarmListFragment_MembersInjector.injectPrefs(instance, sharedPreferencesProvider.get());
    return instance;
  }

  // Receives the same BeaconMonitor and BeaconDatabase singletons that Pager and
  // WifiScannerFragment use.
  private BeaconScannerFragment injectBeaconScannerFragment(BeaconScannerFragment instance) {
    BeaconScannerFragment_MembersInjector.injectBeaconMonitor(instance, beaconMonitorProvider.get());
    BeaconScannerFragment_MembersInjector.injectBeaconDatabase(instance, beaconDatabaseProvider.get());
    return instance;
  }

  // Shares the BeaconDatabase singleton with BeaconScannerFragment and gets the cached
  // WifiManager.
  private WifiScannerFragment injectWifiScannerFragment(WifiScannerFragment instance) {
    WifiScannerFragment_MembersInjector.injectWifiManager(instance, provideWifiManagerProvider.get());
    WifiScannerFragment_MembersInjector.injectBeaconDatabase(instance, beaconDatabaseProvider.get());
    return instance;
  }

  // Its only dependency is the Application.
  private DataConnectivityHack injectDataConnectivityHack(DataConnectivityHack instance) {
    DataConnectivityHack_MembersInjector.injectContext(instance, applicationProvider.get());
    return instance;
  }

  // Its RpcClient is newly built for this fragment; its preferences are the shared instance.
  private SecTagSelectUserFragment injectSecTagSelectUserFragment(
      SecTagSelectUserFragment instance) {
    SecTagSelectUserFragment_MembersInjector.injectPrefs(instance, sharedPreferencesProvider.get());
    SecTagSelectUserFragment_MembersInjector.injectRpcClient(instance, getRpcClient());
    return instance;
  }

  // SecTagCommunicator is built with its no-argument constructor rather than from a provider, so
  // each tag screen gets its own communicator, RpcClient and tag reader.
  private SecTagScanTagFragment injectSecTagScanTagFragment(SecTagScanTagFragment instance) {
    SecTagScanTagFragment_MembersInjector.injectPrefs(instance, sharedPreferencesProvider.get());
    SecTagScanTagFragment_MembersInjector.injectTagReader(instance, getForegroundTagReader());
    SecTagScanTagFragment_MembersInjector.injectSecTagCommunicator(instance, new SecTagCommunicator());
    SecTagScanTagFragment_MembersInjector.injectRpcClient(instance, getRpcClient());
    return instance;
  }

  // Same pattern as the scan fragment: fresh reader, communicator and RpcClient, and no
  // preferences.
  private SecTagLoginPromptActivity injectSecTagLoginPromptActivity(
      SecTagLoginPromptActivity instance) {
    SecTagLoginPromptActivity_MembersInjector.injectTagReader(instance, getForegroundTagReader());
    SecTagLoginPromptActivity_MembersInjector.injectSecTagCommunicator(instance, new SecTagCommunicator());
    SecTagLoginPromptActivity_MembersInjector.injectRpcClient(instance, getRpcClient());
    return instance;
  }

  // The schedule screens, the schedule fragment, the sync and reminder services and the logout
  // receiver all receive the one cached ScheduleStore, so data written through one is read by the
  // others from the same object.
  private ScheduleLoadingActivity injectScheduleLoadingActivity(ScheduleLoadingActivity instance) {
    ScheduleLoadingActivity_MembersInjector.injectScheduleStore(instance, scheduleStoreProvider.get());
    return instance;
  }

  // The only schedule screen that also needs an RpcClient and the popup handler.
  private ScheduleVisitActivity injectScheduleVisitActivity(ScheduleVisitActivity instance) {
    ScheduleVisitActivity_MembersInjector.injectRpcClient(instance, getRpcClient());
    ScheduleVisitActivity_MembersInjector.injectScheduleStore(instance, scheduleStoreProvider.get());
    ScheduleVisitActivity_MembersInjector.injectPopupHandler(instance, alarmListPopupHandlerProvider.get());
    return instance;
  }

  private ScheduleActivity injectScheduleActivity(ScheduleActivity instance) {
    ScheduleActivity_MembersInjector.injectScheduleStore(instance, scheduleStoreProvider.get());
    return instance;
  }

  private ScheduleFragment injectScheduleFragment(ScheduleFragment instance) {
    ScheduleFragment_MembersInjector.injectScheduleStore(instance, scheduleStoreProvider.get());
    return instance;
  }

  private RecordBrowserActivity injectRecordBrowserActivity(RecordBrowserActivity instance) {
    RecordBrowserActivity_MembersInjector.injectRpcClient(instance, getRpcClient());
    RecordBrowserActivity_MembersInjector.injectLog(instance, bxoLogProvider.get());
    return instance;
  }

  // Sets the base-class fields first, then a newly assembled format-selecting player with its own
  // two players, and a fresh RpcClient.
  private VideoActivity injectVideoActivity(VideoActivity instance) {
    AbstractPagerActivity_MembersInjector.injectContainer(instance, new PausableComponentContainer());
    AbstractPagerActivity_MembersInjector.injectBxoLog(instance, bxoLogProvider.get());
    VideoActivity_MembersInjector.injectPlayer(instance, getFormatSelectingVideoPlayer());
    VideoActivity_MembersInjector.injectRpcClient(instance, getRpcClient());
    return instance;
  }

  // The vibrator, tag database and repeat blocker are cached, so every TagViewer injected during
  // the component's lifetime sees the same TagRepeatBlocker. The communicator and RpcClient are
  // new for each viewer.
  private TagViewer injectTagViewer(TagViewer instance) {
    AbstractPagerActivity_MembersInjector.injectContainer(instance, new PausableComponentContainer());
    AbstractPagerActivity_MembersInjector.injectBxoLog(instance, bxoLogProvider.get());
    TagViewer_MembersInjector.injectRpcClient(instance, getRpcClient());
    TagViewer_MembersInjector.injectVibrator(instance, provideVibratorProvider.get());
    TagViewer_MembersInjector.injectTagDataProvider(instance, tagDatabaseProvider.get());
    TagViewer_MembersInjector.injectRepeatBlocker(instance, tagRepeatBlockerProvider.get());
    TagViewer_MembersInjector.injectTagCommunicator(instance, new SecTagCommunicator());
    TagViewer_MembersInjector.injectLog(instance, bxoLogProvider.get());
    return instance;
  }

  private TagDatabaseDisplayActivity injectTagDatabaseDisplayActivity(
      TagDatabaseDisplayActivity instance) {
    TagDatabaseDisplayActivity_MembersInjector.injectTagDatabase(instance, tagDatabaseProvider.get());
    return instance;
  }

  // Shares EmbState and PanicAlarmSender with the startable alarm services, and gets the same
  // vibrator and preferences singletons.
  private AutoAlarmActivity injectAutoAlarmActivity(AutoAlarmActivity instance) {
    AbstractPagerActivity_MembersInjector.injectContainer(instance, new PausableComponentContainer());
    AbstractPagerActivity_MembersInjector.injectBxoLog(instance, bxoLogProvider.get());
    AutoAlarmActivity_MembersInjector.injectState(instance, embStateProvider.get());
    AutoAlarmActivity_MembersInjector.injectVibrator(instance, provideVibratorProvider.get());
    AutoAlarmActivity_MembersInjector.injectAlarmSender(instance, panicAlarmSenderProvider.get());
    AutoAlarmActivity_MembersInjector.injectPrefs(instance, sharedPreferencesProvider.get());
    return instance;
  }

  // Needs only the base-class fields plus the shared EmbState.
  private ButtonAlarmActivity injectButtonAlarmActivity(ButtonAlarmActivity instance) {
    AbstractPagerActivity_MembersInjector.injectContainer(instance, new PausableComponentContainer());
    AbstractPagerActivity_MembersInjector.injectBxoLog(instance, bxoLogProvider.get());
    ButtonAlarmActivity_MembersInjector.injectState(instance, embStateProvider.get());
    return instance;
  }

  private PanicAlarmActivity injectPanicAlarmActivity(PanicAlarmActivity instance) {
    AbstractPagerActivity_MembersInjector.injectContainer(instance, new PausableComponentContainer());
    AbstractPagerActivity_MembersInjector.injectBxoLog(instance, bxoLogProvider.get());
    PanicAlarmActivity_MembersInjector.injectState(instance, embStateProvider.get());
    return instance;
  }

  // Gets nothing beyond the two base-class fields, like CallEndedActivity and
  // SimUnlockWaitActivity.
  private DiallerActivity injectDiallerActivity(DiallerActivity instance) {
    AbstractPagerActivity_MembersInjector.injectContainer(instance, new PausableComponentContainer());
    AbstractPagerActivity_MembersInjector.injectBxoLog(instance, bxoLogProvider.get());
    return instance;
  }

  // Receives the same SipHandler singleton that the startable set starts inside PagerService.
  private CallActivity injectCallActivity(CallActivity instance) {
    AbstractPagerActivity_MembersInjector.injectContainer(instance, new PausableComponentContainer());
    AbstractPagerActivity_MembersInjector.injectBxoLog(instance, bxoLogProvider.get());
    CallActivity_MembersInjector.injectSipHandler(instance, sipHandlerProvider.get());
    return instance;
  }

  // Both values are cached. The handler here is the same object that
  // LoginConfirmationFlexMessageHandler is built with.
  private ConfirmLoginActivity injectConfirmLoginActivity(ConfirmLoginActivity instance) {
    ConfirmLoginActivity_MembersInjector.injectConfirmationSender(instance, loginConfirmationSenderProvider.get());
    ConfirmLoginActivity_MembersInjector.injectConfirmationHandler(instance, loginConfirmationHandlerProvider.get());
    return instance;
  }

  private CallEndedActivity injectCallEndedActivity(CallEndedActivity instance) {
    AbstractPagerActivity_MembersInjector.injectContainer(instance, new PausableComponentContainer());
    AbstractPagerActivity_MembersInjector.injectBxoLog(instance, bxoLogProvider.get());
    return instance;
  }

  private BeaconAddingActivity injectBeaconAddingActivity(BeaconAddingActivity instance) {
    BeaconAddingActivity_MembersInjector.injectRpcClient(instance, getRpcClient());
    BeaconAddingActivity_MembersInjector.injectLog(instance, bxoLogProvider.get());
    return instance;
  }

  private SimUnlockWaitActivity injectSimUnlockWaitActivity(SimUnlockWaitActivity instance) {
    AbstractPagerActivity_MembersInjector.injectContainer(instance, new PausableComponentContainer());
    AbstractPagerActivity_MembersInjector.injectBxoLog(instance, bxoLogProvider.get());
    return instance;
  }

  // The startable set is built first, which creates its singletons before the remaining fields are
  // set. flexClientProvider.get() is injected twice under two names; DoubleCheck makes both the
  // same object. The ConnectivityEnabler and PagerBroadcaster are fresh instances, not the ones
  // other consumers hold.
  private PagerService injectPagerService(PagerService instance) {
    PagerService_MembersInjector.injectRegisteredStartables(instance, getSetOfIStartable());
    PagerService_MembersInjector.injectHeartbeatService(instance, schedulerServiceProvider.get());
    PagerService_MembersInjector.injectNotifier(instance, eventNotifierProvider.get());
    PagerService_MembersInjector.injectFlexClientProvider(instance, flexClientProvider.get());
    PagerService_MembersInjector.injectPagerStateProvider(instance, pagerStateProvider.get());
    PagerService_MembersInjector.injectPrefs(instance, sharedPreferencesProvider.get());
    PagerService_MembersInjector.injectConnectivityEnabler(instance, getConnectivityEnabler());
    PagerService_MembersInjector.injectNotificationBarHandler(instance, notificationBarHandlerProvider.get());
    PagerService_MembersInjector.injectPowerManager(instance, providePowerManagerProvider.get());
    PagerService_MembersInjector.injectBroadcaster(instance, getPagerBroadcaster());
    PagerService_MembersInjector.injectUserInterfaceUpdater(instance, userInterfaceUpdaterProvider.get());
    PagerService_MembersInjector.injectBxoLog(instance, bxoLogProvider.get());
    PagerService_MembersInjector.injectFlexClientCallbackConfigurator(instance, flexClientConfiguratorProvider.get());
    PagerService_MembersInjector.injectClientProvider(instance, flexClientProvider.get());
    return instance;
  }

  // The only consumer of the cached NotificationManager. It shares DiscoveryClient and
  // SharedPreferences with the rest of the graph.
  private RegistrationService injectRegistrationService(RegistrationService instance) {
    RegistrationService_MembersInjector.injectNotificationManager(instance, provideNotificationManagerProvider.get());
    RegistrationService_MembersInjector.injectDiscoveryClient(instance, discoveryClientProvider.get());
    RegistrationService_MembersInjector.injectContext(instance, applicationProvider.get());
    RegistrationService_MembersInjector.injectPrefs(instance, sharedPreferencesProvider.get());
    return instance;
  }

  // Gets the same EventNotifier that PagerService and LocalAlarmService use.
  private NotificationMutingService injectNotificationMutingService(
      NotificationMutingService instance) {
    NotificationMutingService_MembersInjector.injectNotifier(instance, eventNotifierProvider.get());
    NotificationMutingService_MembersInjector.injectBxoLog(instance, bxoLogProvider.get());
    return instance;
  }

  // Uses the shared notifier, state, user interface updater and popup handler, the same objects
  // the message handlers work with.
  private LocalAlarmService injectLocalAlarmService(LocalAlarmService instance) {
    LocalAlarmService_MembersInjector.injectContext(instance, applicationProvider.get());
    LocalAlarmService_MembersInjector.injectBxoLog(instance, bxoLogProvider.get());
    LocalAlarmService_MembersInjector.injectNotifier(instance, eventNotifierProvider.get());
    LocalAlarmService_MembersInjector.injectPagerStateProvider(instance, pagerStateProvider.get());
    LocalAlarmService_MembersInjector.injectUiUpdater(instance, userInterfaceUpdaterProvider.get());
    LocalAlarmService_MembersInjector.injectPopupHandler(instance, alarmListPopupHandlerProvider.get());
    return instance;
  }

  private NoticeSendingService injectNoticeSendingService(NoticeSendingService instance) {
    NoticeSendingService_MembersInjector.injectFlexClientProvider(instance, flexClientProvider.get());
    return instance;
  }

  // Mixes the shared FlexClientProvider and BeaconMonitor with a newly built RpcClient.
  private AlarmSendingService injectAlarmSendingService(AlarmSendingService instance) {
    AlarmSendingService_MembersInjector.injectFlexClientProvider(instance, flexClientProvider.get());
    AlarmSendingService_MembersInjector.injectBxoLog(instance, bxoLogProvider.get());
    AlarmSendingService_MembersInjector.injectBeaconMonitor(instance, beaconMonitorProvider.get());
    AlarmSendingService_MembersInjector.injectRpcClient(instance, getRpcClient());
    return instance;
  }

  // Receives a DefaultScheduleRpcClient wrapping a fresh RpcClient, not a bare RpcClient.
  private ScheduleSynchronizationIntentService injectScheduleSynchronizationIntentService(
      ScheduleSynchronizationIntentService instance) {
    ScheduleSynchronizationIntentService_MembersInjector.injectRpcClient(instance, getDefaultScheduleRpcClient());
    ScheduleSynchronizationIntentService_MembersInjector.injectScheduleStore(instance, scheduleStoreProvider.get());
    return instance;
  }

  // All five fields are cached singletons shared with other consumers.
  private ReminderGeneratorIntentService injectReminderGeneratorIntentService(
      ReminderGeneratorIntentService instance) {
    ReminderGeneratorIntentService_MembersInjector.injectPagerStateProvider(instance, pagerStateProvider.get());
    ReminderGeneratorIntentService_MembersInjector.injectUserInterfaceUpdater(instance, userInterfaceUpdaterProvider.get());
    ReminderGeneratorIntentService_MembersInjector.injectNotifier(instance, eventNotifierProvider.get());
    ReminderGeneratorIntentService_MembersInjector.injectPopupHandler(instance, alarmListPopupHandlerProvider.get());
    ReminderGeneratorIntentService_MembersInjector.injectScheduleStore(instance, scheduleStoreProvider.get());
    return instance;
  }

  // The only place the cached AlarmManager is used.
  private SessionTimeoutIntentService injectSessionTimeoutIntentService(
      SessionTimeoutIntentService instance) {
    SessionTimeoutIntentService_MembersInjector.injectAlarmManager(instance, provideAlarmManagerProvider.get());
    SessionTimeoutIntentService_MembersInjector.injectPrefs(instance, sharedPreferencesProvider.get());
    SessionTimeoutIntentService_MembersInjector.injectBxoLog(instance, bxoLogProvider.get());
    return instance;
  }

  private ManagementDataProviderIntentService injectManagementDataProviderIntentService(
      ManagementDataProviderIntentService instance) {
    ManagementDataProviderIntentService_MembersInjector.injectPrefs(instance, sharedPreferencesProvider.get());
    return instance;
  }

  private LogUploadService injectLogUploadService(LogUploadService instance) {
    LogUploadService_MembersInjector.injectBxoLog(instance, bxoLogProvider.get());
    return instance;
  }

  private BootBroadcastReceiver injectBootBroadcastReceiver(BootBroadcastReceiver instance) {
    BootBroadcastReceiver_MembersInjector.injectPrefs(instance, sharedPreferencesProvider.get());
    return instance;
  }

  private ScheduleClearingLogoutReceiver injectScheduleClearingLogoutReceiver(
      ScheduleClearingLogoutReceiver instance) {
    ScheduleClearingLogoutReceiver_MembersInjector.injectScheduleStore(instance, scheduleStoreProvider.get());
    return instance;
  }

  // Gets a fresh AppInstaller each time it is injected, together with the shared log.
  private SmsReceiver injectSmsReceiver(SmsReceiver instance) {
    SmsReceiver_MembersInjector.injectBxoLog(instance, bxoLogProvider.get());
    SmsReceiver_MembersInjector.injectInstaller(instance, getAppInstaller());
    return instance;
  }

  // Holds the one module that build() requires. The three other module setters only exist to
  // accept a module argument and ignore it.
  public static final class Builder {
    private PagerApplicationModule pagerApplicationModule;

    private Builder() {
    }

    /**
     * A null argument makes checkNotNull throw a NullPointerException. Calling this method again
     * replaces the previously stored module.
     */
    public Builder pagerApplicationModule(PagerApplicationModule pagerApplicationModule) {
      this.pagerApplicationModule = Preconditions.checkNotNull(pagerApplicationModule);
      return this;
    }

    /**
     * The argument is null-checked and then dropped. The bindings from ServiceModule, VideoModule
     * and EmbModule are reached through static factory methods that take no module instance, so
     * passing one changes nothing.
     */
    @Deprecated
    public Builder serviceModule(ServiceModule serviceModule) {
      Preconditions.checkNotNull(serviceModule);
      return this;
    }

    @Deprecated
    public Builder videoModule(VideoModule videoModule) {
      Preconditions.checkNotNull(videoModule);
      return this;
    }

    @Deprecated
    public Builder embModule(EmbModule embModule) {
      Preconditions.checkNotNull(embModule);
      return this;
    }

    /**
     * Throws IllegalStateException if pagerApplicationModule was never set. Each successful call
     * builds a separate component with its own set of singletons, so two components never share
     * cached instances.
     */
    public ApplicationComponent build() {
      Preconditions.checkBuilderRequirement(pagerApplicationModule, PagerApplicationModule.class);
      return new DaggerApplicationComponent(pagerApplicationModule);
    }
  }
}
