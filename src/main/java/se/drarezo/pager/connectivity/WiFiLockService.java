/*
 * Holds a full-mode Wi-Fi lock while the "lockWiFi" preference is true. start registers
 * prefsListener on the injected SharedPreferences and then invokes it once with a null key, so the
 * current value applies immediately. Later changes to that key, or a null key, rerun the same
 * check. isWifiLockActive mirrors whether lock is held, and stop unregisters the listener before
 * releasing any held lock.
 */
package se.drarezo.pager.connectivity;

import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

import se.drarezo.pager.client.IStartable;
import se.drarezo.utils.logging.IBxoLog;

@Singleton
public class WiFiLockService implements IStartable {

    private final static String TAG = "WifiLockService";

    private IBxoLog bxoLog;
    private WifiManager wiFiManager;
    private SharedPreferences prefs;
    private boolean isWifiLockActive;
    private WifiManager.WifiLock lock;

    @Inject
    public WiFiLockService(WifiManager wiFiManager,
            SharedPreferences prefs,
            IBxoLog bxoLog) {

        this.wiFiManager = wiFiManager;
        this.prefs = prefs;
        this.bxoLog = bxoLog;
    }

    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences changedPrefs, String key) {
            if (key == null || "lockWiFi".equals(key)) {
                // Reads from the injected prefs rather than changedPrefs. Acting only when the
                // preference and isWifiLockActive differ keeps acquire and release paired; for
                // example, two true notifications acquire the lock once.
                boolean wifiLockPreferred = prefs.getBoolean("lockWiFi", false);

                if (wifiLockPreferred != isWifiLockActive) {
                    if (wifiLockPreferred) {
                        activateWifiLock();
                    } else {
                        deactivateWifiLock();
                    }
                }
            }
        }
    };

    private void activateWifiLock() {
        this.isWifiLockActive = true;
        // Turns the Wi-Fi radio on as part of activation. It then creates a fresh lock object each
        // time, replacing any earlier, already released one.
        this.wiFiManager.setWifiEnabled(true);
        this.lock = wiFiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Pager-WiFi-Lock");
        lock.acquire();
        bxoLog.log(Log.DEBUG, TAG, "WIFI lock acquired");
    }

    private void deactivateWifiLock() {
        // Only reached while isWifiLockActive is true, so lock has already been created and
        // acquired.
        lock.release();
        this.isWifiLockActive = false;
        bxoLog.log(Log.DEBUG, TAG, "WIFI lock released");
    }

    @Override
    public void start() {
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        prefsListener.onSharedPreferenceChanged(prefs, null);
    }

    @Override
    public void stop() {
        // Unregistering first keeps a late preference change from reacquiring the lock after it is
        // released below.
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        if (isWifiLockActive)
            deactivateWifiLock();
    }
}
