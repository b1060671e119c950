package se.drarezo.pager.ui.impl;

import android.app.Activity;
import android.content.Intent;

import se.drarezo.pager.ui.AbstractUserInterfaceUpdatingReceiver;
import se.drarezo.pager.ui.alarmview.AlarmListFragment;
import se.drarezo.utils.logging.IBxoLog;

/**
 * Reacts to the UPDATE_DISPLAY_ITEMS broadcast by choosing the active-alarm view again.
 */
public class DisplayUpdateReceiver extends AbstractUserInterfaceUpdatingReceiver {

    private static final String TAG = "DisplayUpdater";
    private AlarmListFragment alarmListFragment;
    private ViewStateManager viewStateManager;
    private IBxoLog log;

    public DisplayUpdateReceiver(Activity activity,
                                 AlarmListFragment alarmListFragment,
                                 ViewStateManager viewStateManager, IBxoLog bxoLog) {
        super(activity, "se.drarezo.pager.client.PagerService.UPDATE_DISPLAY_ITEMS");
        this.alarmListFragment = alarmListFragment;
        this.viewStateManager = viewStateManager;
        this.log = bxoLog;
    }

    @Override
    protected void onUpdateUserInterface(Intent intent) {
        intent.getParcelableArrayExtra("newItems");

        // The view follows the alarm list's highest priority at the moment the broadcast arrives.
        viewStateManager.showActiveAlarms(alarmListFragment.getHighestPriority());
    }
}
