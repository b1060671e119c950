/*
 * Full-screen, title-less activity shown while the SIM still requires a PIN or PUK. It injects its
 * dependencies before super.onCreate and adds a CallKeyHandler and a KeypadBlocker as pausable
 * components. On every resume it finishes itself once the SIM state is anything other than PIN or
 * PUK required.
 */
package se.drarezo.pager.ui.impl;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;

import se.drarezo.pager.PagerApplication;
import se.drarezo.pager.R;
import se.drarezo.pager.ui.AbstractPagerActivity;

public class SimUnlockWaitActivity extends AbstractPagerActivity {
    static final String TAG = "SimUnlockWaitActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((PagerApplication) getApplication()).component().inject(this);
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pinentry);

        addPausableComponent(new CallKeyHandler(this));
        addPausableComponent(new KeypadBlocker());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The state is checked only on resume, with no listener for SIM changes, so the screen
        // closes when it next resumes after unlocking.
        finishIfUnlocked();
    }

    private void finishIfUnlocked() {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        int simState = tm.getSimState();
        // Any other state counts as unlocked, including ready, absent and unknown.
        if (simState != TelephonyManager.SIM_STATE_PIN_REQUIRED
                && simState != TelephonyManager.SIM_STATE_PUK_REQUIRED) {
            finish();
        }
    }
}
