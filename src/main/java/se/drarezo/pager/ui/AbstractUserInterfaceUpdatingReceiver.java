/*
 * Ties a broadcast receiver's registration to its activity's pause and resume, and turns each
 * matching broadcast into a UI update. onResume registers for the single action given at
 * construction and onPause unregisters. onReceive reposts the intent to the activity's UI thread
 * before calling the subclass's onUpdateUserInterface, so subclasses supply only that update
 * method.
 */
package se.drarezo.pager.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

public abstract class AbstractUserInterfaceUpdatingReceiver extends
        BroadcastReceiver implements IPausableComponent {
    private static final String TAG = "UIUpdateReceiver";

    private Activity activity;
    private String intentAction;

    /**
     * AbstractUserInterfaceUpdatingReceiver.
     * @param activity the activity.
     * @param intentAction the intent action.
     */
    public AbstractUserInterfaceUpdatingReceiver(Activity activity,
                                                 String intentAction) {
        this.activity = activity;
        this.intentAction = intentAction;
    }

    protected Activity getActivity() {
        return activity;
    }

    @Override
    public void onSaveState(Bundle outState) {
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        // Posting through runOnUiThread keeps the update on the activity's UI thread whatever
        // thread delivers the broadcast; any Throwable from the update is logged rather than
        // escaping the Runnable.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    onUpdateUserInterface(intent);
                } catch(Throwable ex) {
                    Log.e(TAG, "UI update failed", ex);
                }
            }
        });
    }

    /**
     * Called when the UI needs to be updated.
     */
    protected abstract void onUpdateUserInterface(Intent intent);

    /**
     * Called when our Activity pauses.
     */
    public void onPause() {
        try {
            // Android throws IllegalArgumentException when the receiver is not currently
            // registered, for example if onPause runs without a prior onResume; the error is
            // logged and ignored.
            activity.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "An error occurred while trying to unregister component", e);
        }
    }

    /**
     * Called when our Activity resumes.
     */
    public void onResume() {
        IntentFilter intentFilter = new IntentFilter(intentAction);
        activity.registerReceiver(this, intentFilter);
    }
}
