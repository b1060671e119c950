/*
 * Checks the SIM state once and starts SimUnlockWaitActivity when a PIN or PUK is required;
 * otherwise it does nothing. It does not wait itself. The started activity closes itself on resume
 * once unlocking is no longer needed.
 */
package se.drarezo.pager.ui.impl;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

public class SimUnlockWait {
    static final String TAG = "SimUnlockWait";

    public static void waitForUnlock(Context context) {
        Log.i(TAG, "Checking if SIM PIN is required");
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = tm.getSimState();
        if (simState == TelephonyManager.SIM_STATE_PIN_REQUIRED
                || simState == TelephonyManager.SIM_STATE_PUK_REQUIRED) {
            Log.i(TAG, "SIM PIN is needed");
            Intent intent = new Intent(context, SimUnlockWaitActivity.class);
            // setFlags replaces any flags already on the Intent.
            // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET lets this screen be cleared when its task is
            // reset.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            context.startActivity(intent);
        }
    }
}
