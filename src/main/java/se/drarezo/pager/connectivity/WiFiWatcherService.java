package se.drarezo.pager.connectivity;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import se.drarezo.pager.client.IStartable;
import se.drarezo.pager.debug.DebugDataStore;
import se.drarezo.utils.logging.IBxoLog;
import se.drarezo.utils.scheduler.ISchedulerService;

/*
 * WiFiWatcher
 * 
 * This class is instantiated by Dagger when its owning component is
 * instantiated. The injection/instantiation does nothing in itself and nothing
 * happens until the start() function is called on the instance which will
 * activate the WiFi monitoring in accordance with the "lockWiFi" user setting.
 * 
 * While monitoring is active, the signal level is checked periodically.
 * If the link quality falls below a threshold we scan for a BSSID of the same SSID
 * with a better signal and manually ask the WiFi chip to re-associate.
 */
@Singleton
public class WiFiWatcherService implements IStartable {

    /**
     * Log tag for this class; the scheduler callback reports its own tag, "WifiWatcher",
     * separately.
     */
    private final String TAG = "WiFiWatcher";

    private final SharedPreferences prefs;
    private final ISchedulerService heartbeatService;
    private final WifiManager wifiManager;
    private final Application context;
    private final IBxoLog bxoLog;
    private final WiFiInfoLogger wiFiInfoLogger;

    // This follows the "lockWiFi" preference setting.
    private boolean isWifiMonitorActive;
    
    // This indicates debug mode - if the debugMode preference is set
    private boolean isDebugModeActive;
    
    // Keep BroadcastReceiver as a member so we can register/unregister it.
    private final LoggingWiFiScanReceiver scanReceiver;
    
    /**
     * Set when the link is lost or very weak; the first later check with an OK signal logs the
     * recovery once and clears it.
     */
    private boolean wasReconnecting = false;
    

    @Inject
    public WiFiWatcherService(SharedPreferences prefs, ISchedulerService heartbeatService, WifiManager wifiManager, Application context, IBxoLog bxoLog, WiFiInfoLogger wiFiInfoLogger) {
        this.prefs = prefs;
        this.heartbeatService = heartbeatService;
        this.wifiManager = wifiManager;
        this.context = context;
        this.bxoLog = bxoLog;
        this.wiFiInfoLogger = wiFiInfoLogger;
        
        this.scanReceiver = new LoggingWiFiScanReceiver(wifiManager);
    }
    
    
    // Registers the scan receiver and schedules the periodic signal checks.
    private void activateWifiMonitor() {
        this.isWifiMonitorActive = true;
        
        bxoLog.log(Log.DEBUG, TAG, "WiFi Lock/Monitoring is enabled");
        
        context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        
        // The first check runs 5 s after activation; after that, each delay is whatever
        // checkSignal() returns.
        heartbeatService.schedule(wifiCheckerCallback, 5 * 1000);
    }
    
    // Unregisters the scan receiver and the signal checks with the heartbeat service.
    private void deactivateWifiMonitor() {
        // Only reached while the monitor is active. unregisterReceiver() throws for a receiver
        // that is not registered, so this must not run twice in a row.
        heartbeatService.unschedule(wifiCheckerCallback);
        context.unregisterReceiver(scanReceiver);
        this.isWifiMonitorActive = false;
        
        bxoLog.log(Log.DEBUG, TAG, "WiFi Lock/Monitoring is disabled");
    }
    
    /**
     * Toggles monitoring only when "lockWiFi" differs from the current state, so register and
     * unregister always alternate.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPrefsInner, String key) {
            
            // A null key means all settings are re-read, as done from start().
            if (key == null || key.equals("lockWiFi")) {
                // Reads from the field rather than the callback argument; they are the same object
                // because the listener is registered on this instance.
                boolean shouldLockWiFiNow = prefs.getBoolean("lockWiFi", false);
                if (shouldLockWiFiNow != isWifiMonitorActive) {
                    if (shouldLockWiFiNow) 
                        activateWifiMonitor();
                    else 
                        deactivateWifiMonitor();
                }
            }

            if  (key == null || key.equals("enableDebugMode")) {
                isDebugModeActive = prefs.getBoolean("enableDebugMode", false);
            }
        }
    };
    
    // Periodic signal check; the returned value is the delay until the next check.
    private ISchedulerService.Callback wifiCheckerCallback = new ISchedulerService.Callback() {
            @Override
            public long schedulerCallback() {
                return WiFiWatcherService.this.checkSignal();
            }

            @Override
            public String getTag() {
                return "WifiWatcher";
            }
        };
        
    @Override
    public void start() {
        
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        // A null key applies both settings at once. If "lockWiFi" is false, nothing is registered
        // or scheduled.
        prefsListener.onSharedPreferenceChanged(prefs, null);
    }

    @Override
    public void stop() {
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        
        // Guarded because deactivating an inactive monitor would unregister a receiver that was
        // never registered.
        if (isWifiMonitorActive)
            deactivateWifiMonitor();
    }

    // Logs the WiFi state and requests a scan while there is no connection.
    private void onNoNetworkAvailable() {
        wasReconnecting=true;
        
        bxoLog.log(Log.INFO, TAG, "We have no WiFi connection at the moment - isWifiEnabled=" + wifiManager.isWifiEnabled() + ", wifiState=" + wifiManager.getWifiState());
        // The ping result is only logged; nothing depends on it.
        bxoLog.log(Log.VERBOSE, TAG, "Pinging WiFi Supplicant Daemon, Result = " + (wifiManager.pingSupplicant() ? "OK" : "Not Responding"));
        // The scan is requested with no target BSSID set, so its results are only logged.
        boolean scanningResult = wifiManager.startScan();
        bxoLog.log(Log.DEBUG, TAG, "Requesting a scan for networks, Result = " + (scanningResult ? "OK" : "Unable to start scanning"));
    }

    /************************************************************
     * Scheduled signal check, returns the delay in ms          *
     ************************************************************/
    
    private int checkSignal() {
            
        // Three outcomes: no link (45 s), weak link (45 s), OK link (5 s).
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                
        // Provide some default values for debugging
        DebugDataStore.put("bssid", "");
        DebugDataStore.put("rssi", "");

        if (connectionInfo != null) {

            // A null BSSID means the radio is not associated with any AP; this is handled like a
            // null connectionInfo.
            if (connectionInfo.getBSSID() == null) {
                onNoNetworkAvailable();
            
                // Give the Supplicant Daemon some time to reconnect before bugging it for signal strength again.
                return 45000;
            }
        
            DebugDataStore.put("bssid", connectionInfo.getBSSID());
            DebugDataStore.put("ssid", connectionInfo.getSSID());
            // Cleared above and filled here, so the debug store shows empty values while there is
            // no link.
            DebugDataStore.put("rssi", Integer.valueOf(connectionInfo.getRssi()).toString());

            // Link Signal Quality on a scale of 0..7, derived from the RSSI in dBm.
            int linkQuality = WifiManager.calculateSignalLevel(connectionInfo.getRssi(), 8);
            
            // Logging happens before the thresholds, so every level is recorded, including the
            // ones that trigger roaming.
            wiFiInfoLogger.logConnectionInfoIfChanged(connectionInfo, linkQuality);
            
            // Level 0 forces a reassociate, levels below 4 trigger a scan for a better AP.
            if (linkQuality < 1) {
                
                // The signal is _really_ weak.
                showDebugToast("WiFi signal is very weak - reassociating");
                bxoLog.log(Log.INFO, TAG, "WiFi signal is less than 1/8 - reconnecting");
                bxoLog.log(Log.DEBUG, TAG, "Current AP BSSID is " + connectionInfo.getBSSID());
                wasReconnecting = true;
                
                // Manual re-association to make the phone roam.
                wifiManager.reassociate();

                // Clear the target BSSID so the next scan result does not make us
                // do a reassociate() again - too soon!
                scanReceiver.findBetterAP(null);
                
                // Give the Supplicant Daemon some time to reconnect before bugging it for signal strength again.
                return 45000;
            }
            
            // With 8 levels, 0 reassociates immediately, 1 to 3 request a scan, and 4 to 7 count
            // as OK.
            if (linkQuality < 4) {
                
                // The signal is not great.
                showDebugToast("WiFi signal is weak - scanning");
                bxoLog.log(Log.DEBUG, TAG, "WiFi signal is less than 4/8 - scanning for better AP's");

                // Let the scan receiver look for a better AP with the same SSID.
                scanReceiver.findBetterAP(connectionInfo.getBSSID());

                // The outcome is decided later in scanReceiver.onReceive(), when the scan results
                // broadcast arrives; the return value here is only logged.
                boolean scanningResult = wifiManager.startScan();
                bxoLog.log(Log.DEBUG, TAG, "Requesting a scan for networks, Result = " + (scanningResult ? "OK" : "Unable to start scanning"));
                
                return 45000;
            }

            // If we get here, the signal is OK so we clear any pending target BSSID for reassociate.
            scanReceiver.findBetterAP(null);
            
            // Reached only on the first OK check after a lost or very weak link.
            if (wasReconnecting) {
                showDebugToast("WiFi signal is OK now");
                bxoLog.log(Log.DEBUG, TAG, "WiFi signal is now OK");
                bxoLog.log(Log.DEBUG, TAG, "Current AP BSSID is " + connectionInfo.getBSSID());
                wasReconnecting = false;
            }
        
            // The signal is OK.
            return 5 * 1000;
            
        } else {
            // A null connectionInfo gets the same handling and the same 45 s back-off as a missing
            // BSSID.
            onNoNetworkAvailable();
            
            // Give the Supplicant Daemon some time to reconnect before bugging it for signal strength again.
            return 45000;
        }
    }

    
    /**
     * Logs scan results and reassociates when an AP with the same SSID and a better signal is found.
     */
    class LoggingWiFiScanReceiver extends BroadcastReceiver {
            
        // Shall be set to the current BSSID to find a "Better AP".
        private String currentBSSID;
        /**
         * Updated only when the target BSSID appears in a scan, so it can hold a value from an
         * earlier scan.
         */
        private int currentLevel;
        private String currentSSID;
        private int bestLevel;
        /**
         * Not reset between scans; it is only used for logging.
         */
        private String bestBSSID;
        
        // Used for the scan results and the actual re-associate
        private final WifiManager wifiManager;
        
        public LoggingWiFiScanReceiver(WifiManager wifiManager) {
            this.wifiManager = wifiManager;
        }
        
        // Set to the current BSSID before a scan to look for a better AP, or null to only log the results.
        public void findBetterAP(String currentBSSID) {
            this.currentBSSID = currentBSSID;
        }   
        
        @Override
        public void onReceive(Context context, Intent intent) {
            
            // All we really care about is SCAN_RESULTS
            if (intent.getAction().equalsIgnoreCase(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // Built only in debug mode; a null builder skips all debug formatting below.
                StringBuilder debugLogScanResults = isDebugModeActive ? new StringBuilder() : null;
                
                // 2 is the value of Log.VERBOSE.
                bxoLog.log(2, TAG, "WiFi Scan Results:");
                
                List<ScanResult> scanResults = wifiManager.getScanResults();
                currentSSID = null;
                // Floor for the search: an AP at or below -100 dBm never becomes the best.
                bestLevel = -100;
                
                if (scanResults != null) {

                    // First, we loop through to find out what the current *SSID* is. Otherwise we may find "best" signal from an AP which the phone does not work (yet) with.
                    for (ScanResult scanResult : scanResults) {
                        // Without a target BSSID, currentSSID stays null and the second loop is
                        // skipped.
                        if (currentBSSID != null && scanResult.BSSID.equals(currentBSSID)) {
                            currentLevel = scanResult.level;
                            currentSSID = scanResult.SSID;
                        }
                        
                        // Log every AP in range
                        bxoLog.log(Log.VERBOSE, TAG, "SSID=" + scanResult.SSID + ", BSSID=" + scanResult.BSSID + ", RSSI=" + scanResult.level);
                    }

                    // Only look for a "better" BSSID if we know what the current BSSID is.
                    if (currentBSSID != null) {
                        for (ScanResult scanResult : scanResults) {
                            // If the target BSSID was not seen, currentSSID is null and this never
                            // matches.
                            if (scanResult.SSID.equals(currentSSID)) {
                                // Track the strongest AP with the same SSID
                                if (scanResult.level > bestLevel) {
                                    bestLevel = scanResult.level;
                                    bestBSSID = scanResult.BSSID;
                                }
                                
                                if (debugLogScanResults != null) {
                                    debugLogScanResults.append(scanResult.BSSID);
                                    debugLogScanResults.append(": ");
                                    debugLogScanResults.append(scanResult.level);
                                    if (scanResult.BSSID.equals(currentBSSID)) {
                                        debugLogScanResults.append(" (CURRENT)");
                                    } else if (scanResult.level > currentLevel) {
                                        debugLogScanResults.append(" (BETTER)");
                                    } else {
                                        debugLogScanResults.append(" (WORSE)");
                                    }
                                    
                                    // Entries are joined with a markup line break for the debug
                                    // view.
                                    debugLogScanResults.append("</br>");
                                }
                            }
                        }
                    }

                } else {
                    bxoLog.log(Log.VERBOSE, TAG, "Scan results are null.");
                }
                
                bxoLog.log(Log.VERBOSE, TAG, "End of WiFi Scan Results.");
                
                if (debugLogScanResults != null)
                    DebugDataStore.put("wifiScan", debugLogScanResults.toString());
                
                // A null target covers results from scans requested while the signal was OK or
                // right after a reassociate; these are only logged.
                if (currentBSSID != null) {
                    if (currentSSID == null) {
                        showDebugToast("Current AP no longer in range");
                        bxoLog.log(Log.DEBUG, TAG, "The BSSID " + currentBSSID + " does not seem to be visible anymore. Phone should reconnect automatically.");
                    } else {
                        bxoLog.log(Log.DEBUG, TAG, "The best RSSI for current SSID=" + currentSSID + " is " + bestLevel + " for BSSID=" + bestBSSID);

                        // Check Best RSSI for SSID we're currently associated with
                        if (bestLevel > currentLevel) {
                            // There is a BSSID in the air with the same SSID and better RSSI
                            showDebugToast("Scan found better AP, reassociating");
                            bxoLog.log(Log.DEBUG, TAG, "There is a BSSID with better RSSI than the current. Will invoke reassociate().");

                            // No BSSID is passed; bestBSSID is only logged and the WiFi stack
                            // chooses the AP.
                            wifiManager.reassociate();
                            // Later broadcasts, including scans started elsewhere, cannot
                            // reassociate again until checkSignal() sets a new target.
                            currentBSSID=null;      // reassociate only once per requested scan
                        } else {
                            // There was no target BSSID with better RSSI
                            showDebugToast("Scan found no better AP");
                            
                            bxoLog.log(Log.DEBUG, TAG, "There was no BSSID with better RSSI and same SSID. There's nothing we can do right now.");
                        }
                    }
                }
            }
        }
    }
    
    private void showDebugToast(String message) {
    }
}
