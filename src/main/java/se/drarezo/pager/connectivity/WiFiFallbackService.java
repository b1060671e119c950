/*
 * Feeds the flex client's connection outcomes into a WifiFallbackHandler while the
 * "enableWifiFallback" preference is on. start registers with PrefsMonitor under that key. Each
 * onLoadPrefs reads the flag and either attaches statusCallback to the client from
 * FlexClientProvider, or detaches it and resets the handler. The callback reports success or
 * failure together with the network context current at that moment. stop relies on the handle that
 * start stores, so it belongs after start.
 */
package se.drarezo.pager.connectivity;

import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

import se.drarezo.flexudp.FlexUdpClientStatus;
import se.drarezo.flexudp.IFlexClientStatusCallback;
import se.drarezo.flexudp.NetworkContextProvider;
import se.drarezo.flexudp.wifi.WifiFallbackHandler;
import se.drarezo.pager.client.FlexClientProvider;
import se.drarezo.pager.client.IStartable;
import se.drarezo.utils.android.PrefsMonitor;
import se.drarezo.utils.logging.IBxoLog;

@Singleton
public class WiFiFallbackService implements IStartable {

    private static final String TAG = "WifiFallbackService";

    private IBxoLog bxoLog;
    private PrefsMonitor prefsMonitor;
    private WifiFallbackHandler wifiFallbackHandler;
    private FlexClientProvider flexClientProvider;
    private NetworkContextProvider networkContextProvider;

    /**
     * Handle returned by usePrefs in start and handed back to release in stop. It is null until
     * start has run.
     */
    private Object prefsListenerHandle;

    @Inject
    public WiFiFallbackService(
            WifiFallbackHandler wifiFallbackHandler,
            PrefsMonitor prefsMonitor,
            FlexClientProvider flexClientProvider,
            NetworkContextProvider networkContextProvider,
            IBxoLog bxoLog) {

        this.wifiFallbackHandler = wifiFallbackHandler;
        this.prefsMonitor = prefsMonitor;
        this.bxoLog = bxoLog;
        this.flexClientProvider = flexClientProvider;
        this.networkContextProvider = networkContextProvider;
    }

    private IFlexClientStatusCallback statusCallback = new IFlexClientStatusCallback() {

        @Override
        public void statusChanged(int newStatus, String onlineServer) {
            // Only the Connected status is acted on. Every other status is ignored here; failures
            // arrive only through connectionFailed.
            boolean isConnected = (newStatus == FlexUdpClientStatus.Connected);

            if (isConnected) {
                // The network context is read when the callback fires, so the result is tied to
                // whatever network is current at that moment.
                wifiFallbackHandler.onSuccessfulConnection(networkContextProvider.getCurrentNetworkContext());
            }
        }

        @Override
        public void connectionFailed() {
            wifiFallbackHandler.onFailedConnection(networkContextProvider.getCurrentNetworkContext());
        }
    };

    private void install() {
        flexClientProvider.getClient().addStatusCallback(statusCallback);
        bxoLog.log(2, TAG, "WiFi fallback service installed.");
    }

    private void uninstall() {
        flexClientProvider.getClient().removeStatusCallback(statusCallback);
        // Runs on every uninstall, including when the preference is off at the first load, so the
        // handler is reset even if install never ran.
        wifiFallbackHandler.reset();
        bxoLog.log(2, TAG, "WiFi fallback service uninstalled.");
    }

    @Override
    public void start() {
        prefsListenerHandle = prefsMonitor.usePrefs("enableWifiFallback", new PrefsMonitor.IPrefsUser() {

            @Override
            public void onLoadPrefs(SharedPreferences prefs) throws Exception {
                // With the default of false, a missing preference takes the uninstall path.
                boolean enabled = prefs.getBoolean("enableWifiFallback", false);
                if (enabled)
                    install();
                else
                    uninstall();
            }
        });
    }

    @Override
    public void stop() {
        // Releasing the preference registration before uninstalling keeps a later preference load
        // from reattaching the callback after stop.
        prefsMonitor.release(prefsListenerHandle);
        uninstall();
    }
}
