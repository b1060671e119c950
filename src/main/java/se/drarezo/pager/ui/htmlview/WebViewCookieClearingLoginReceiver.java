/*
 * Clears the WebView session cookies whenever this receiver gets a broadcast, whatever the intent
 * holds.
 */
package se.drarezo.pager.ui.htmlview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;

public class WebViewCookieClearingLoginReceiver extends BroadcastReceiver {
    private static final String TAG = "WebView";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Clearing cookies");
        clearCookies();
    }

    private void clearCookies() {
        try {
            // Before API 21 only removeSessionCookie exists. From 21 on, removeSessionCookies is
            // called with a null callback, so no result comes back.
            if (Build.VERSION.SDK_INT < 21) {
                CookieManager.getInstance().removeSessionCookie();
            } else {
                CookieManager.getInstance().removeSessionCookies(null);
            }
        } catch (Throwable e) {
            // Failures are only logged, so nothing thrown here leaves onReceive.
            Log.e(TAG, "Failed to clear cookies " + e.getMessage());
        }
    }
}
