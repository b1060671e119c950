package se.drarezo.pager.connectivity;

import android.content.SharedPreferences;
import android.util.Log;

import javax.inject.Inject;

import se.drarezo.flexudp.wifi.WifiEnabledStateSetter;
import se.drarezo.flexudp.wifi.WifiFallbackHandler;
import se.drarezo.utils.logging.IBxoLog;

/**
 * Determines whether or not we are allowed to enable connectivity, and then does so if so.
 * 
 * Currently only supports enabling WiFi.
 */
public class ConnectivityEnabler {
    private static final String TAG = "Connectivity";
    private SharedPreferences prefs;
    private WifiFallbackHandler fallbackHandler;
    private WifiEnabledStateSetter wifiEnabledStateSetter;
    private IBxoLog bxoLog;

    @Inject
    public ConnectivityEnabler(SharedPreferences prefs, WifiFallbackHandler fallbackHandler,
            WifiEnabledStateSetter wifiEnabledStateSetter, IBxoLog bxoLog) {
        this.prefs = prefs;
        this.fallbackHandler = fallbackHandler;
        this.wifiEnabledStateSetter = wifiEnabledStateSetter;
        this.bxoLog = bxoLog;
    }

    /**
     * Enables WiFi if the preferences allow automatic management of it and we're not in WiFi fallback mode.
     */
    public void ensureConnectivity() {
        // "lockWiFi" defaults to false, so WiFi is switched on only when that setting has been
        // turned on. Fallback mode overrides the setting.
        if (prefs.getBoolean("lockWiFi", false)
                && !fallbackHandler.isInFallbackMode()) {
            bxoLog.log(Log.VERBOSE, TAG,
                    "WiFi setting is enabled and we're not in fallback mode. Re-enabling WiFi if it's disabled.");
            // Runs on every lost-connectivity event. It requests the enabled state without first
            // checking whether WiFi is already on.
            wifiEnabledStateSetter.setIsEnabled(true);
        }
    }
}
