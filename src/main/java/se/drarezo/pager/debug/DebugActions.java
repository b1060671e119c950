/*
 * Offers troubleshooting actions to JavaScript in a WebView through the inner DebugCommands
 * object, which the injected constructor builds once and getDebugApi hands out. Its methods use
 * the context and the default shared preferences captured at construction: one shows a dialog that
 * can wipe the preferences and end the process, one reassociates Wi-Fi, one shows a toast and one
 * reads values from DebugDataStore.
 */
package se.drarezo.pager.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import javax.inject.Inject;

import se.drarezo.pager.ui.impl.StringDialog;

public class DebugActions {
    private final Context context;
    private final SharedPreferences prefs;
    private final DebugCommands debugApi;

    @Inject
    public DebugActions(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        debugApi = new DebugCommands();
    }

    public DebugCommands getDebugApi() {return debugApi;}

    // This object is intended to be exposed via the Java to JS bridge in Android WebView and just provides a few utility functions for trouble-shooting.
    public class DebugCommands {
        @JavascriptInterface
        public void clearConfigAndExit() {
            // The wipe happens only if the text entered in the dialog equals "reset", ignoring
            // case; any other text does nothing.
            StringDialog.ShowDialog(
                context,
                entry -> {
                    if(entry.equalsIgnoreCase("reset")) {
                        SharedPreferences.Editor editor = prefs.edit();

                        editor.clear();
                        // commit writes synchronously, so the cleared preferences reach storage
                        // before System.exit ends the process.
                        editor.commit();

                        System.exit(0);
                    }
                });
        }

        @JavascriptInterface
        public void reassociateWifi() {
            // Make sure we are connected to a network
            final WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo connection = wifiManager.getConnectionInfo();

            // getNetworkId returns -1 when the connection has no configured network, so only an
            // active network is reassociated.
            if(connection != null && connection.getNetworkId() != -1) {
                toast("Reassociating Wifi");
                int netId = connection.getNetworkId();
                wifiManager.reassociate();
                try {
                    // The 2-second pause blocks the calling thread before the saved network id is
                    // re-enabled; passing false to enableNetwork leaves the other networks
                    // enabled.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                wifiManager.enableNetwork(netId,false);
            } else {
                toast("Not connected, can't do anything");
            }
        }

        @JavascriptInterface
        public void toast(String text) {
            Toast.makeText(context,text, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public String getValue(String key) {
            return DebugDataStore.get(key);
        }
    }
}
