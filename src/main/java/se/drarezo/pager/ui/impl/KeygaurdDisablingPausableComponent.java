/*
 * A pausable component that, while the "disableKeyGuard" setting is true, keeps the lock screen
 * from covering its activity. On Android O and later it asks KeyguardManager to dismiss a locked
 * keyguard each time the activity resumes, and it only logs the outcome. Below O it instead sets
 * or clears the window's FLAG_DISMISS_KEYGUARD whenever the setting is read. The cached isEnabled
 * flag links the two paths: onSettingChanged writes it and disableKeyguard reads it.
 */
package se.drarezo.pager.ui.impl;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.WindowManager;

import se.drarezo.pager.ui.AbstractPagerComponent;
import se.drarezo.utils.logging.IBxoLog;

public class KeygaurdDisablingPausableComponent extends AbstractPagerComponent {
    private static final String TAG = "KeyguardDisabler";
    private final Activity activity;
    private final KeyguardManager keyguardManager;
    private final IBxoLog bxoLog;
    /**
     * Starts false, so no dismissal is requested until onSettingChanged has read the setting as
     * true.
     */
    private boolean isEnabled;

    public KeygaurdDisablingPausableComponent(Activity activity, IBxoLog bxoLog) {
        this.activity = activity;
        this.bxoLog = bxoLog;
        this.keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
    }

    private synchronized void enableKeyguard() {
    }

    private synchronized void disableKeyguard() {
        if (isEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The request is only made when the keyguard is actually locked; the three
                // callbacks log at levels 4, 1 and 2 for error, success and cancel.
                if (keyguardManager.isKeyguardLocked()) {
                    keyguardManager.requestDismissKeyguard(activity,
                            new KeyguardManager.KeyguardDismissCallback() {
                                @Override
                                public void onDismissError() {
                                    bxoLog.log(4, TAG, "Request to dismiss keyguard failed.");
                                }

                                @Override
                                public void onDismissSucceeded() {
                                    bxoLog.log(1, TAG, "Keyguard dismissed successfully.");
                                }

                                @Override
                                public void onDismissCancelled() {
                                    bxoLog.log(2, TAG, "Request to dismiss keyguard was cancelled.");
                                }
                            });
                }
            }
        }
    }

    @Override
    public void onPause() {
        enableKeyguard();
    }

    @Override
    public void onResume() {
        disableKeyguard();
    }

    @Override
    public void onSettingChanged(SharedPreferences settings, String key) {
        // A null key is handled like a change of this key, so a full reload also refreshes the
        // flag.
        if (key == null || "disableKeyGuard".equals(key)) {
            isEnabled = settings.getBoolean("disableKeyGuard", false);
            if (isEnabled) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                }
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // setFlags changes only the bits in the mask, so passing 0 clears
                    // FLAG_DISMISS_KEYGUARD and leaves the other window flags as they were.
                    activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                }
            }
        }
    }

}
