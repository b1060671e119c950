/*
 * Adds services to a Set<IStartable> multibinding. Each @Provides @IntoSet method receives an
 * injected service and returns it unchanged, typed as IStartable, so anything that injects the set
 * gets one element per method, eighteen in all. The methods are static, so Dagger never needs an
 * instance of this module. To add a startable service, add one more method of this form; the
 * service must itself be injectable. The declaration order here sets no order for calling start()
 * on the elements.
 */
package se.drarezo.pager.client;

import dagger.Provides;
import dagger.multibindings.IntoSet;

import se.drarezo.pager.beacons.BeaconMonitor;
import se.drarezo.pager.beacons.BeaconStatusReporter;
import se.drarezo.pager.beacons.PositionReporter;
import se.drarezo.pager.connectivity.AirplaneModeWatchingService;
import se.drarezo.pager.connectivity.BluetoothWatcherService;
import se.drarezo.pager.connectivity.ConnectivityWatcherService;
import se.drarezo.pager.connectivity.LocationModeWatcherService;
import se.drarezo.pager.connectivity.NfcWatcherService;
import se.drarezo.pager.connectivity.WiFiFallbackService;
import se.drarezo.pager.connectivity.WiFiLockService;
import se.drarezo.pager.connectivity.WiFiWatcherService;
import se.drarezo.pager.sip.SipHandler;

@dagger.Module
public class ServiceModule {

    /**
     * Returning the same object keeps the service's own scope: a singleton placed in the set is
     * the same instance that other code injects directly.
     */
    @Provides
    @IntoSet
    static IStartable provideAlarmListPopupHandler(AlarmListPopupHandler service) {
        return service;
    }

    @Provides
    @IntoSet
    static IStartable provideAlarmNotificationService(AlarmNotificationService service) {
        return service;
    }

    @Provides
    @IntoSet
    static IStartable provideAirplaneModeWatchingService(AirplaneModeWatchingService service) {
        return service;
    }

    @Provides
    @IntoSet
    static IStartable provideBeaconMonitor(BeaconMonitor service) {
        return service;
    }

    @Provides
    @IntoSet
    static IStartable provideBluetoothWatcherService(BluetoothWatcherService service) {
        return service;
    }

    @Provides
    @IntoSet
    static IStartable provideConnectivityWatcherService(ConnectivityWatcherService service) {
        return service;
    }

    @Provides
    @IntoSet
    static IStartable provideLocationModeWatcherService(LocationModeWatcherService service) {
        return service;
    }

    @Provides
    @IntoSet
    static IStartable provideNfcWatcherService(NfcWatcherService service) {
        return service;
    }

    /**
     * The SIP handler joins the same set as the watcher services and is treated the same way by
     * whatever starts them.
     */
    @Provides
    @IntoSet
    static IStartable provideSipHandler(SipHandler service) {
        return service;
    }

    @Provides
    @IntoSet
    static IStartable providePermissionRequestingService(PermissionRequestingService service) {
        return service;
    }

    @Provides
    @IntoSet
    static IStartable providePowerManagementWhiteListingService(PowerManagementWhiteListingService service) {
        return service;
    }

    @Provides
    @IntoSet
    static IStartable providePositionReporter(PositionReporter service) {
        return service;
    }

    /**
     * This entry is what makes ScreenBroadcastReceiver's start() and stop() run as part of the
     * set; without it the receiver is never registered.
     */
    @Provides
    @IntoSet
    static IStartable provideScreenBroadcastReceiver(ScreenBroadcastReceiver service) {
        return service;
    }

    @Provides
    @IntoSet
    static IStartable provideWifiFallbackService(WiFiFallbackService service) {
        return service;
    }

    @Provides
    @IntoSet
    static IStartable provideWifiLockService(WiFiLockService service) {
        return service;
    }

    @Provides
    @IntoSet
    static IStartable provideWifiWatcherService(WiFiWatcherService service) {
        return service;
    }

    @Provides
    @IntoSet
    static IStartable provideBeaconStatusReporter(BeaconStatusReporter service) {
        return service;
    }

    /**
     * The last contribution. Order within the set is not determined by the order of these methods.
     */
    @Provides
    @IntoSet
    static IStartable provideDeviceInfoReporter(DeviceInfoReporter service) {
        return service;
    }
}
