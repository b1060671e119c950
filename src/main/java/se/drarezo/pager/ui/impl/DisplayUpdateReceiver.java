/*
 * Reacts to the UPDATE_DISPLAY_ITEMS broadcast. It finds the largest priority among the items in
 * the broadcast's "newItems" array and asks ViewStateManager to show active alarms at that level.
 */
package se.drarezo.pager.ui.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import se.drarezo.pager.models.DisplayItemModel;
import se.drarezo.pager.ui.AbstractUserInterfaceUpdatingReceiver;
import se.drarezo.pager.ui.alarmview.AlarmListFragment;
import se.drarezo.utils.logging.IBxoLog;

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
        // The view follows the highest priority among the broadcast's items: the hidden list's own
        // adapter is not kept up to date.
        int highestPriority = 0;
        // Each element is cast to DisplayItemModel; for priorities 3, 7 and 5 the result is 7.
        for (Parcelable item : intent.getParcelableArrayExtra("newItems")) {
            highestPriority = Math.max(highestPriority, ((DisplayItemModel) item).getPriority());
        }
        viewStateManager.showActiveAlarms(highestPriority);
    }
}
