package se.drarezo.pager.client;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

import se.drarezo.utils.android.PrefsMonitor;
import se.drarezo.utils.logging.IBxoLog;

/**
 * This class is responsible for popping up the main UI when a new alarm message has arrived.
 * Optionally, this may be inhibited for a given time for alarms below a given priority.
 */
@Singleton
public class AlarmListPopupHandler implements IStartable {
	private final String TAG = "AlarmListPopupHandler";
	
	private final PrefsMonitor prefs;
	private final Context context;
	private long inhibitUntil;
	private int inhibitPriority;
	private final IBxoLog bxoLog;
	private boolean isPopupEnabled;
	private Object prefsUserHandle;
	

	@Inject
	public AlarmListPopupHandler(PrefsMonitor prefs, Application context, IBxoLog bxoLog) {
		this.prefs = prefs;
		this.context = context;
		this.bxoLog = bxoLog;
	}

	/**
	 * Indicate that a new alarm has arrived. If the main UI should be popped up, this
	 * will be done.
	 */
	public void onNewAlarm(int alarmPriority) {
		if (isInhibited(alarmPriority)) {
			Log.d(TAG, "Not popping up because popup is inhibited");
			return;
		}
		// isPopupEnabled is only set by the prefs listener registered in start(), so before
		// start() it stays false and no alarm pops up.
		if (isPopupEnabled) {
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The popup happens only while the call state is idle. Ringing and off-hook states are
			// logged and skipped.
			if (telephony.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
				Log.d(TAG, "Popping up the main UI");
				context.startActivity(UserInterfaceIntents.getUiDisplayIntent(context));
			} else {
                bxoLog.log(2, TAG, "Not popping up on alarm since there is a phone call.");				
			}
		}
	}

	/**
	 * Called when the screen has been switched on. May result in the main UI being popped up.
	 */
	void onScreenSwitchedOn() {
		// Priority 0 means screen-on popups are held back whenever an inhibit window is open with
		// a threshold above 0. Unlike onNewAlarm, the "popup" preference is not checked here.
		if (isInhibited(0)) {
			Log.d(TAG, "Not popping up because popup is inhibited");
			return;
		}
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
			Log.d(TAG, "Popping up the main UI");
			context.startActivity(UserInterfaceIntents.getUiDisplayIntent(context));
		} else {
            bxoLog.log(2, TAG, "Not popping up on 'screen switched on' since there is a phone call.");				
		}
		
	}
	
	/**
	 * Both conditions must hold. For example, inhibit(30000, 5) at elapsedRealtime 1000 blocks
	 * priorities 0 to 4 until 31000, while priority 5 or higher always passes. elapsedRealtime is
	 * used so wall clock changes do not move the window.
	 */
	private boolean isInhibited(int alarmPriority) {
		return 	SystemClock.elapsedRealtime() < inhibitUntil && alarmPriority < inhibitPriority;
	}

	/**
	 * Inhibit popping up of the main UI for a given duration.
	 * @param durationMs duration to inhibit popping
	 * @param priority alarms with a priority below this value are inhibited
	 */
	public void inhibit(int durationMs, int priority) {
		inhibitPriority = priority;
		inhibitUntil = SystemClock.elapsedRealtime() + durationMs;
	}


	@Override
	public void start() {
		// The listener reads key "popup" with default false. The handle is kept so stop() can
		// release exactly this registration.
		prefsUserHandle = prefs.usePrefs("popup",
				(SharedPreferences sharedPrefs) -> isPopupEnabled = sharedPrefs.getBoolean("popup", false));
	}

	@Override
	public void stop() {
		prefs.release(prefsUserHandle);
	}
}
