/*
 * Reacts to screen-on and screen-off broadcasts according to two preference flags. start()
 * subscribes to the "enablePowerKeyAlarm" and "disableKeyGuard" preferences through PrefsMonitor,
 * keeps the returned handles, and then registers the inner receiver. On each event the receiver
 * forwards a click to PowerKeyAlarm when the power-key flag is set, and notifies
 * AlarmListPopupHandler on screen-on when the keyguard flag is set. stop() must only follow
 * start(), because it releases the handles and unregisters the receiver that start() set up.
 */
package se.drarezo.pager.client;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import javax.inject.Inject;
import javax.inject.Singleton;

import se.drarezo.pager.emb.PowerKeyAlarm;
import se.drarezo.utils.android.PrefsMonitor;
import se.drarezo.utils.logging.IBxoLog;

@Singleton
public class ScreenBroadcastReceiver implements IStartable {

    private static final String TAG = ScreenBroadcastReceiver.class.getSimpleName();

    /**
     * Cached preference values written by the PrefsMonitor callbacks and read in onReceive. Each
     * one falls back to false when its key is absent.
     */
    private boolean isPowerKeyAlarmEnabled;
    private boolean isKeyguardDisabled;

    private final Application context;
    private final PrefsMonitor prefs;
    private final IBxoLog bxoLog;
    private final AlarmListPopupHandler popupHandler;
    private final PowerKeyAlarm powerKeyAlarm;

    /**
     * The subscription handles returned by usePrefs, kept so that stop() releases exactly these
     * subscriptions.
     */
    private Object[] prefsUserHandles;

    @Inject
    public ScreenBroadcastReceiver(PrefsMonitor prefs, Application context, AlarmListPopupHandler popupHandler, IBxoLog bxoLog, PowerKeyAlarm powerKeyAlarm) {

        this.prefs = prefs;
        this.context = context;
        this.popupHandler = popupHandler;
        this.bxoLog = bxoLog;
        this.powerKeyAlarm = powerKeyAlarm;
    }

    /**
     * Delegates straight to PowerKeyAlarm; no state in this class changes.
     */
    public void ignore(int keycode) {
        powerKeyAlarm.ignore(keycode);
    }

    @Override
    public void start() {
        // Each callback re-reads only its own key and overwrites the matching field, so the two
        // flags update independently.
        prefsUserHandles = new Object[] {
                prefs.usePrefs("enablePowerKeyAlarm", p -> isPowerKeyAlarmEnabled = p.getBoolean("enablePowerKeyAlarm", false)),
                prefs.usePrefs("disableKeyGuard", p -> isKeyguardDisabled = p.getBoolean("disableKeyGuard", false))
        };

        IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        // A single filter carries both actions, so one receiver hears screen-on and screen-off
        // alike.
        screenOnFilter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(broadcastReceiver, screenOnFilter);
    }

    @Override
    public void stop() {
        for (Object o : prefsUserHandles)
            prefs.release(o);

        context.unregisterReceiver(broadcastReceiver);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The action is not checked here, so the click is forwarded on both screen-on and
            // screen-off.
            if (isPowerKeyAlarmEnabled) {
                powerKeyAlarm.onClick();
            }

            // Only screen-on reaches the popup handler, and only while the keyguard flag is set.
            if (isKeyguardDisabled && intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                popupHandler.onScreenSwitchedOn();
            }
        }
    };
}
