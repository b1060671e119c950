/*
 * Builds an HTML page of app version, server and preference details for a WebView. getHtml always
 * writes the basic section; when the enableDebugMode preference is true it adds settings, external
 * cache file names, device build fields, live connection fields and command buttons. The buttons
 * and the emitted script call clearConfigAndExit, reassociateWifi and getValue on a JavaScript
 * object named pagerDebug, matching the methods of DebugActions.DebugCommands. usingServer must be
 * called before getHtml for the server line to show a value.
 */
package se.drarezo.pager.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import se.drarezo.utils.android.VersionGetter;

public class DebugInfoBuilder {

    private final Context context;
    /**
     * Defaults to an empty string, shown as an empty server line; null becomes "N/A" in getHtml.
     */
    private String server = "";

    public DebugInfoBuilder(Context context) {
        this.context = context;
    }

    /**
     * Returns this so the call can be chained straight into getHtml.
     */
    public DebugInfoBuilder usingServer(String server) {
        this.server = server;
        return this;
    }

    public String getHtml() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        VersionGetter versionGetter = new VersionGetter(context);
        boolean showAdvancedSettings = prefs.getBoolean("enableDebugMode", false);
        StringBuilder debugInfo = new StringBuilder("<html>");
        debugInfo.append("<body>");
        debugInfo.append("<h3>Acme Pager V").append(versionGetter.getVersionName()).append("</h3>");
        debugInfo.append("<p>Created by Acme Corp</p>");
        debugInfo.append("<p>www.acme.example</p>");
        debugInfo.append("<p>Version Code:").append(versionGetter.getVersionNumber()).append(showAdvancedSettings ? " (DEBUG MODE)" : "").append("</p>");
        // A null server is replaced on the field itself, so later calls to getHtml also show
        // "N/A".
        if (server == null) {
            server = "N/A";
        }
        debugInfo.append("<p>Server:").append(server).append("</p>");
        // Missing string preferences show as "N/A" in this basic section.
        debugInfo.append("<p>SID:").append(prefs.getString("serverId", "N/A")).append("</p>");
        debugInfo.append("<p>Server List:").append(prefs.getString("serverList", "N/A")).append("</p>");
        debugInfo.append("<p>Video Server:").append(prefs.getString("videoServer", "N/A")).append("</p>");

        if (showAdvancedSettings) {
            debugInfo.append("<h3>Settings</h3>");
            appendSettings(debugInfo, prefs);
            debugInfo.append("<h3>Media cache</h3>");
            appendMediaCacheFiles(debugInfo);
            debugInfo.append("<h3>System info</h3>");
            appendString(debugInfo, "Version", (Build.VERSION.SDK_INT) + "");
            appendString(debugInfo, "Release", Build.VERSION.RELEASE);
            appendString(debugInfo, "Manufacturer", Build.MANUFACTURER);
            appendString(debugInfo, "Model", Build.MODEL);
            appendString(debugInfo, "Brand", Build.BRAND);
            appendString(debugInfo, "Board", Build.BOARD);
            appendString(debugInfo, "Bootloader", Build.BOOTLOADER);
            appendString(debugInfo, "Device", Build.DEVICE);
            appendString(debugInfo, "Display", Build.DISPLAY);
            appendString(debugInfo, "Product", Build.PRODUCT);

            debugInfo.append("<h3>Connection</h3>");

            // Collects the element ids of the live fields so the script emitted at the end knows
            // which spans to refresh.
            List<String> debugFields = new ArrayList<>();
            appendDebugDataField(debugInfo, debugFields, "SSID", "ssid");
            appendDebugDataField(debugInfo, debugFields, "BSSID", "bssid");
            appendDebugDataField(debugInfo, debugFields, "RSSI", "rssi");
            appendDebugDataField(debugInfo, debugFields, "ScanResult", "wifiScan");

            debugInfo.append("<h3>Commands</h3>");
            debugInfo.append("<p><button type='button' onClick='javascript:pagerDebug.clearConfigAndExit()'>Delete Configuration and Exit</button></b>");
            debugInfo.append("<p><button type='button' onClick='javascript:pagerDebug.reassociateWifi()'>Reassociate Wifi</button></b>");

            // The script is emitted after the spans it looks up by id.
            appendDebugDataScript(debugInfo, debugFields);
        }

        debugInfo.append("</body></html>");

        return debugInfo.toString();
    }

    /**
     * A null value prints as (null) without the surrounding quotes.
     */
    private void appendString(StringBuilder debug, String caption, String value) {
        debug
                .append(caption)
                .append(": \"")
                .append((value == null) ? "(null)" : value)
                .append("\"")
                .append("<br />");
    }

    private void appendSettings(StringBuilder debug, SharedPreferences prefs) {
        appendBooleanSetting(debug, prefs, "enableDebugMode");
        appendBooleanSetting(debug, prefs, "enablePowerKeyAlarm");
        appendBooleanSetting(debug, prefs, "enableAlarmButton");
        appendBooleanSetting(debug, prefs, "autostart");
        appendBooleanSetting(debug, prefs, "fullscreen");
        appendBooleanSetting(debug, prefs, "lockKeypad");
        appendBooleanSetting(debug, prefs, "popup");
        appendBooleanSetting(debug, prefs, "lockWiFi");
        appendBooleanSetting(debug, prefs, "smsRelayEnabled");
        appendBooleanSetting(debug, prefs, "checkNfc");
        appendStringSetting(debug, prefs, "autoDetectedServer");
        appendIntSetting(debug, prefs, "connectivityAlarmTimeOut");
        appendIntSetting(debug, prefs, "textSize");
        appendIntSetting(debug, prefs, "pollInterval");
        appendIntSetting(debug, prefs, "RegistrationCompleted");
        appendIntSetting(debug, prefs, "bleScanTime");
        appendIntSetting(debug, prefs, "bleSleepTime");
        appendIntSetting(debug, prefs, "locationReportInterval");
        appendIntSetting(debug, prefs, "maxPacketSize");
        appendIntSetting(debug, prefs, "transmitWindowSize");
        appendStringSetting(debug, prefs, "ralberixServer");
        appendBooleanSetting(debug, prefs, "enableMuteDuringCall");
        appendBooleanSetting(debug, prefs, "enableNotifications");
    }

    private void appendStringSetting(StringBuilder debug, SharedPreferences prefs, String preferenceName) {
        // Unset string preferences show as "(not set)" inside quotes.
        debug.append(preferenceName).append(" = \"").append(prefs.getString(preferenceName, "(not set)")).append("\"").append("<br />");
    }

    private void appendBooleanSetting(StringBuilder debug, SharedPreferences prefs, String preferenceName) {
        // Unset booleans show false, the same as a stored false.
        debug.append(preferenceName).append(" = ").append(prefs.getBoolean(preferenceName, false)).append("<br />");
    }

    private void appendIntSetting(StringBuilder debug, SharedPreferences prefs, String preferenceName) {
        // -1 is the default for an unset int, so a stored -1 and a missing value look alike.
        debug.append(preferenceName).append(" = ").append(prefs.getInt(preferenceName, -1)).append("<br />");
    }

    private void appendMediaCacheFiles(StringBuilder debug) {
        try {
            // With no external cache directory nothing is listed; if list() returns null, the loop
            // throws and the catch prints the error line instead.
            File mediaCacheDirectory = context.getExternalCacheDir();
            String[] mediaCacheFiles = mediaCacheDirectory != null ? mediaCacheDirectory.list() : new String[]{};
            for(String fileName : mediaCacheFiles) debug.append(fileName).append("<br />");
        } catch (Throwable ignored) {
            debug.append("<b>Unable to access media cache!</b><br/>");
        }
    }

    private void appendDebugDataField(StringBuilder debug, List<String> debugFields, String label, String elementId) {
        // Each field shows "-" until the polling script first fills its span.
        debug.append(label).append(" = <span id=\"").append(elementId).append("\">-</span>").append("<br />");
        debugFields.add(elementId);
    }

    // Emits a script that polls the JS bridge every second to refresh the listed fields
    private void appendDebugDataScript(StringBuilder debug, List<String> debugFields) {
        // For the four connection fields the script starts with var
        // f=["ssid","bssid","rssi","wifiScan"];
        debug.append("<script>").append("var f=[");
        int ln = 0;
        for(String df : debugFields) {
            // ln is 0 only for the first id, so a comma goes before every id but the first.
            if(ln++ != 0) debug.append(",");
            debug.append("\"").append(df).append("\"");
        }
        debug.append("];");
        // setInterval first runs rfi one second after the script loads and then every 1000 ms, so
        // the spans show "-" until then.
        debug.append("setInterval(rfi,1000);");
        // Each id's span text is set to what pagerDebug.getValue returns for that id; with
        // DebugCommands that is the DebugDataStore entry, or "N/A" for keys it does not hold.
        debug.append("function rfi() {f.forEach(function(n){document.getElementById(n).textContent=pagerDebug.getValue(n);});}");
        debug.append("</script>");
    }
}
