/*
 * Writes a Wi-Fi connection line to IBxoLog only when the signal level, BSSID or SSID differs from
 * the last values it logged, which the three prev fields remember. RSSI is logged but not
 * compared, so an RSSI change alone stays silent.
 */
package se.drarezo.pager.connectivity;

import android.net.wifi.WifiInfo;

import javax.inject.Inject;
import javax.inject.Singleton;

import se.drarezo.utils.logging.IBxoLog;

@Singleton
public class WiFiInfoLogger {
	
	private final String TAG = "WiFiWatcher";

	private IBxoLog bxoLog;

    private int prevLevel = 0;
    private String prevBSSID = "";
    private String prevSSID = "";
	
	@Inject
	public WiFiInfoLogger(IBxoLog bxoLog) {
		this.bxoLog = bxoLog;
	}
	
	public void logConnectionInfoIfChanged(WifiInfo wifiInfo, int level) {
        // Example: calls with level 3, then 3 on the same access point, then 2 log only on the
        // first and third call.
        if (level != prevLevel || !prevBSSID.equals(wifiInfo.getBSSID()) || !prevSSID.equals(wifiInfo.getSSID())) {
            prevLevel = level;
            prevBSSID = wifiInfo.getBSSID();
            prevSSID = wifiInfo.getSSID();

            bxoLog.log(2, TAG, "BSSID=" + wifiInfo.getBSSID() + " SSID=" + wifiInfo.getSSID() + " level=" + level + " RSSI=" + wifiInfo.getRssi());
        }
	}
}
