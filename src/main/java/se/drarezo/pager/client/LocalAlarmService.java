/*
 * Turns intents into local alarms on the pager display and removes them again. onHandleIntent
 * injects the service's dependencies, then reads the action. An add builds a DisplayItemModel from
 * the intent's extras and passes it to addAlarm; a delete passes the id to deleteAlarm. Both paths
 * change the PagerState from pagerStateProvider and push the whole display item array to the UI
 * updater. Every item made here carries SENDING_CLIENT as its sending client, and removal passes
 * that same value together with the id.
 */
package se.drarezo.pager.client;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Parcelable;

import javax.inject.Inject;

import se.drarezo.pager.PagerApplication;
import se.drarezo.pager.models.DisplayItemModel;
import se.drarezo.pager.models.MenuItemModel;
import se.drarezo.pager.notifier.EventNotifier;
import se.drarezo.utils.logging.IBxoLog;

public class LocalAlarmService extends IntentService {

    private static final String TAG = "LocalAlarm";

    /**
     * Sending-client value stamped on every local alarm. It is passed with the id to
     * PagerState.remove and to the notifier.
     */
    private static final int SENDING_CLIENT = 0x40000000;

    public static final String ACTION_ADD_ALARM = "se.drarezo.pager.LocalAlarmService.ACTION_ADD_ALARM";

    public static final String ACTION_DELETE_ALARM = "se.drarezo.pager.LocalAlarmService.ACTION_DELETE_ALARM";

    public static final String EXTRA_ALARM_ID = "id";

    public static final String EXTRA_TEXT_LEFT = "left";

    public static final String EXTRA_TEXT_RIGHT = "right";

    public static final String EXTRA_TEXT_TOP = "top";

    public static final String EXTRA_TEXT_BOTTOM = "bottom";

    public static final String EXTRA_ICON = "icon";

    public static final String EXTRA_PRIORITY = "prio";

    public static final String EXTRA_BACKGROUND_COLOR = "bg";

    public static final String EXTRA_FOREGROUND_COLOR = "fg";

    public static final String EXTRA_SOUND = "sound";

    public static final String EXTRA_LAYOUT = "layout";

    public static final String EXTRA_OPTIONS = "options";

    /**
     * Fixed ids that callers can put in EXTRA_ALARM_ID. The value -1 cannot serve as an id because
     * it marks a missing one.
     */
    public static final int LOCAL_ALARM_ID_NFC                  = 0x40000001;
    public static final int LOCAL_ALARM_ID_POWER_WHITE_LISTING  = 0x40000002;
    public static final int LOCAL_ALARM_ID_APP_UPGRADE          = 0x40000003;
    public static final int LOCAL_ALARM_ID_OFFLINE              = 0x40000004;
    public static final int LOCAL_ALARM_ID_FLIGHTMODE           = 0x40000005;
    public static final int LOCAL_ALARM_ID_PERMISSIONS          = 0x40000006;
    public static final int LOCAL_ALARM_ID_BLE                  = 0x40000007;
    public static final int LOCAL_ALARM_ID_LOC                  = 0x40000008;

    @Inject
    Application context;

    @Inject
    IBxoLog bxoLog;

    @Inject
    EventNotifier notifier;

    @Inject
    PagerStateProvider pagerStateProvider;

    @Inject
    UserInterfaceUpdater uiUpdater;

    @Inject
    AlarmListPopupHandler popupHandler;

    public LocalAlarmService() {
        super(TAG);
    }

    // An extra may hold either a string resource id or the text itself.
    private String getString(Intent intent, String extra) {
        // -1 is the absent marker, so an int extra of -1 falls through to the text lookup. When
        // neither form is present, getStringExtra returns null and the caller leaves that side of
        // the item unset.
        int resId = intent.getIntExtra(extra, -1);
        return resId != -1 ? context.getString(resId) : intent.getStringExtra(extra);
    }

    /**
     * Fields are injected again on every intent, before any of them is used; IntentService runs
     * this on a worker thread, one intent at a time. Intents with any other action are ignored
     * without a log entry.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        ((PagerApplication)getApplication()).component().inject(this);
        if(ACTION_ADD_ALARM.equals(intent.getAction())) {
            final int id = intent.getIntExtra(EXTRA_ALARM_ID, -1);
            if(id == -1) {
                bxoLog.log(5, TAG, "Missing ID in local alarm add command.");
                return;
            }
            final String left = getString(intent, EXTRA_TEXT_LEFT);
            final String right = getString(intent, EXTRA_TEXT_RIGHT);
            final String top = getString(intent, EXTRA_TEXT_TOP);
            final String bottom = getString(intent, EXTRA_TEXT_BOTTOM);
            // Icon, layout and sound are read only as plain strings; unlike the four text sides,
            // they cannot be given as resource ids.
            final String icon = intent.getStringExtra(EXTRA_ICON);
            final String layout = intent.getStringExtra(EXTRA_LAYOUT);
            // With no priority extra the item gets 120. The two colors are always set on the item,
            // from their defaults when the extras are absent.
            final int priority = intent.getIntExtra(EXTRA_PRIORITY, 120);
            final String sound = intent.getStringExtra(EXTRA_SOUND);
            final int bg = intent.getIntExtra(EXTRA_BACKGROUND_COLOR, 0xFF0000AA);
            final int fg = intent.getIntExtra(EXTRA_FOREGROUND_COLOR, 0xFFFFFFFF);

            final Parcelable[] options = intent.getParcelableArrayExtra(EXTRA_OPTIONS);

            DisplayItemModel item = new DisplayItemModel();
            if(left != null) item.setLeft(left);
            if(right != null) item.setRight(right);
            if(top != null) item.setTop(top);
            if(bottom != null) item.setBottom(bottom);
            if(icon != null) item.setIcon(icon);
            if(layout != null) item.setLayout(layout);
            item.setForegroundColor(fg);
            item.setBackgroundColor(bg);
            item.setPriority(priority);
            item.setId(id);
            item.setSendingClient(SENDING_CLIENT);
            // Each option must be a MenuItemModel. Any other Parcelable makes the cast throw
            // ClassCastException, and the alarm is not added.
            if(options != null) for (final Parcelable parcelable : options) {
                item.addOption((MenuItemModel) parcelable);
            }

            addAlarm(item, sound);
        } else if(ACTION_DELETE_ALARM.equals(intent.getAction())) {
            final int id = intent.getIntExtra(EXTRA_ALARM_ID, -1);
            if(id != -1) {
                deleteAlarm(id);
            } else {
                bxoLog.log(5, TAG, "Missing ID in local alarm delete command.");
            }
        }
    }

    /**
     * A null sound adds the alarm silently: the display is updated, but neither the notifier nor
     * the popup handler is told.
     */
    private void addAlarm(DisplayItemModel alarmItem, String soundToPlay) {
        bxoLog.log(1, TAG, "Adding local alarm, id = " + alarmItem.getId());
        PagerState model = pagerStateProvider.getPagerState();
        model.add(alarmItem);
        uiUpdater.reportDisplayUpdate(model.getDisplayItemArray());
        if(soundToPlay != null) {
            // The item id is cast to int for the notifier.
            notifier.onNewAlarm(SENDING_CLIENT, (int) alarmItem.getId(), alarmItem.getPriority(), soundToPlay, 1, "");
            popupHandler.onNewAlarm(alarmItem.getPriority());
        }
    }

    /**
     * Only when remove returns true are the UI and the notifier told. Otherwise, for example for
     * an id that is not present, nothing changes beyond the log line.
     */
    private void deleteAlarm(int id) {
        bxoLog.log(1, TAG, "Removing local alarm, id = " + id);
        PagerState model = pagerStateProvider.getPagerState();
        if (model.remove(id, SENDING_CLIENT)) {
            uiUpdater.reportDisplayUpdate(model.getDisplayItemArray());
            notifier.onAlarmDeleted(SENDING_CLIENT, id);
        }
    }
}
