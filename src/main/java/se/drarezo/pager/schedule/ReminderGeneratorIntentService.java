/*
 * On an ACTION_RESET_REMINDERS intent, the service reads every action with reminders enabled from
 * the injected ScheduleStore. RemindersHelper turns the assigned ones into reminders sorted by
 * time. The service shows the reminders whose time has passed as display items in the shared pager
 * state, replacing the items it added on an earlier run. It then sets a wake-up alarm that sends
 * the same action back to itself at the next future reminder time, so each reset schedules the one
 * after it. Injection in onCreate must finish before onHandleIntent, which reads the injected
 * store and pager state provider.
 */
package se.drarezo.pager.schedule;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import se.drarezo.pager.PagerApplication;
import se.drarezo.pager.R;
import se.drarezo.pager.client.AlarmListPopupHandler;
import se.drarezo.pager.client.PagerState;
import se.drarezo.pager.client.PagerStateProvider;
import se.drarezo.pager.client.UserInterfaceUpdater;
import se.drarezo.pager.models.DisplayItemModel;
import se.drarezo.pager.models.MenuItemModel;
import se.drarezo.pager.notifier.EventNotifier;
import se.drarezo.pager.ui.impl.ScheduleVisitActivity;

/**
 * The purpose of this service is to update the pager state with reminders.
 */
public class ReminderGeneratorIntentService extends IntentService {

    /**
     * This is the only action onHandleIntent acts on, and scheduleReset puts it on the intent that
     * the alarm delivers back to this service.
     */
    public static final String ACTION_RESET_REMINDERS = "se.drarezo.pager.schedule.ACTION_RESET_REMINDERS";
    private static final String TAG = "ReminderGenerator";

    @Inject
    protected PagerStateProvider pagerStateProvider;
    @Inject
    protected UserInterfaceUpdater userInterfaceUpdater;
    @Inject
    protected EventNotifier notifier;
    @Inject
    protected AlarmListPopupHandler popupHandler;

    @Inject
    ScheduleStore scheduleStore;
    /**
     * Fetched in onCreate and used only by scheduleReset.
     */
    private AlarmManager alarmManager;

    private String sound = "internal,100,1,0";

    /**
     * isNewReminder compares reminders against this list by decided id.
     */
    private ArrayList<ReminderInfo> activeReminders = new ArrayList<>();

    public ReminderGeneratorIntentService() {
        // IntentService uses this name for its worker thread, where onHandleIntent runs.
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PagerApplication application = (PagerApplication) getApplication();
        // Fills the @Inject fields through ReminderGeneratorIntentService_MembersInjector.
        application.component().inject(this);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Log.d(TAG, "Create");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "Received intent: " + action);
        // Intents with any other action are logged and otherwise ignored.
        if (action.equals(ACTION_RESET_REMINDERS)) {
            resetReminders();
        }
    }

    /**
     * Keeps the store's order. An empty store gives an empty list.
     */
    private List<ScheduledAction> getAllActionsWithReminder() {
        List<ScheduledAction> result = new ArrayList<>();
        for (ScheduledAction action : scheduleStore.getActions()) {
            if (action.isReminderEnabled()) {
                result.add(action);
            }
        }
        return result;
    }

    private void resetReminders() {
        List<ReminderInfo> allReminders = RemindersHelper.getRemindersForActions(getAllActionsWithReminder());
        // Only reminders whose time is strictly before now are shown, so a reminder becomes
        // visible at the first reset after it falls due.
        addAlarmsForReminders(RemindersHelper.getRemindersToDisplay(allReminders));

        // The list is sorted earliest first, so the first reminder after now is the next one due.
        // If there is none, no alarm is set and the service does not wake itself again.
        ReminderInfo nextReminder = RemindersHelper.getNextReminder(allReminders, new Date());
        if (nextReminder != null) {
            scheduleReset(nextReminder.getReminderTime());
        }
    }

    private void scheduleReset(Date date) {
        Log.d(TAG, "Scheduling reminder reset at: " + date);
        Intent intent = new Intent(this, ReminderGeneratorIntentService.class);
        intent.setAction(ACTION_RESET_REMINDERS);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any pending intent from an earlier
        // call, so only the latest reset alarm stays armed.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // RTC_WAKEUP uses wall-clock milliseconds and wakes the device when the time comes.
        alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntent);
    }

    /**
     * Returns false as soon as any active reminder has the same decided id, compared with ==.
     * Otherwise it returns true.
     */
    private boolean isNewReminder(ReminderInfo reminderInfo) {
        for (ReminderInfo reminder : activeReminders) {
            if (reminder.getAction().getDecidedId() == reminderInfo.getAction().getDecidedId()) {
                return false;
            }
        }

        Log.d(TAG, "new reminder for action: " + reminderInfo.getAction().getDecidedId());
        return true;
    }

    private void addAlarmsForReminders(List<ReminderInfo> reminders) {
        PagerState pagerState = pagerStateProvider.getPagerState();
        // Removes every item tagged with the same sending-client value that addAlarm sets, so
        // repeated resets do not pile up duplicate items. The two values must stay equal.
        pagerState.clearBySendingClient(
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        // Ids start at 1 and rise by one per reminder in list order: three due reminders get ids
        // 1, 2 and 3.
        int id = 1;
        boolean vibrate = false;
        for (ReminderInfo reminder : reminders) {
            addAlarm(reminder, id);
            if (!vibrate && isNewReminder(reminder)) {
                vibrate = true;
            }

            ++id;
        }

        // The display is refreshed once, after all items are added.
        userInterfaceUpdater.reportDisplayUpdate(pagerState.getDisplayItemArray());
    }

    /**
     * The top line is the target name and the bottom line is the category. A fixed view option
     * comes first, followed by the action's own options.
     */
    private void addAlarm(ReminderInfo reminder, int id) {
        DisplayItemModel displayItem = new DisplayItemModel();
        displayItem.setTop(reminder.getAction().getTargetName());
        displayItem.setBottom(reminder.getAction().getCategory());
        displayItem.setForegroundColor(Color.BLACK);
        displayItem.setBackgroundColor(0xFFFF7700);
        displayItem.setPriority(48);
        displayItem.setId(id);
        displayItem.setLayout("bottomDetail");
        // Must equal the value passed to clearBySendingClient in addAlarmsForReminders, or old
        // items will not be removed.
        displayItem.setSendingClient(PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        displayItem.setIcon("\uE191");


        MenuItemModel viewMenuItem = new MenuItemModel();
        Intent viewIntent = new Intent(this, ScheduleVisitActivity.class);
        // The view option carries the action's target id under the key "targetId".
        viewIntent.putExtra("targetId", reminder.getAction().getTargetId());
        viewMenuItem.setIntent(viewIntent);
        viewMenuItem.setText(getString(R.string.action_reminder_view_menu));
        viewMenuItem.setIcon("\uE85D");
        displayItem.addOption(viewMenuItem);

        // The action's own options are added in their stored order, after the view option.
        for (MenuItemModel binding : reminder.getAction().getOptions()) {
            displayItem.addOption(binding);
        }
        pagerStateProvider.getPagerState().add(displayItem);
    }

}
