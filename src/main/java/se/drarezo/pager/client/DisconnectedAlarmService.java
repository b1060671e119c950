/*
 * Raises and removes a local alarm that signals a lost connection by sending intents to
 * LocalAlarmService, and both actions use the same fixed alarm id. showAlarm attaches one menu
 * option whose intent asks NotificationMutingService to mute, and clearAlarm sends the delete
 * action with that id.
 */
package se.drarezo.pager.client;

import android.app.Application;
import android.content.Intent;
import android.os.Parcelable;

import javax.inject.Inject;
import javax.inject.Singleton;

import se.drarezo.pager.R;
import se.drarezo.pager.models.MenuItemModel;
import se.drarezo.utils.android.IntentSender;

@Singleton
public class DisconnectedAlarmService {
    private IntentSender intentSender;
    private Application context;
    /**
     * The add intent and the delete intent share this id, so clearAlarm names the alarm that
     * showAlarm created.
     */
    private final static int ALARM_ID = LocalAlarmService.LOCAL_ALARM_ID_OFFLINE;
    /**
     * Passed unchanged as the "sound" extra of the add intent.
     */
    private final String sound = "internal,100,-1,10";

    @Inject
    public DisconnectedAlarmService(IntentSender intentSender, Application context) {
        this.intentSender = intentSender;
        this.context = context;
    }

    public void showAlarm() {
        MenuItemModel item = new MenuItemModel();
        item.setText(context.getString(R.string.local_alarm_disconnected_mute_menu));
        // The option carries a complete Intent aimed at NotificationMutingService, so choosing the
        // option does not call back into this class.
        item.setIntent(getMuteIntent());
        intentSender.service(LocalAlarmService.class)
                .putExtra("top", R.string.local_alarm_disconnected)
                .putExtra("bottom", R.string.local_alarm_disconnected_description)
                .putExtra("prio", 121)
                .putExtra("sound", sound)
                .putExtra("layout", "bottomDetail")
                .putExtra("bg", 0xFFAA0000)
                .putExtra("id", ALARM_ID)
                .putExtra("options", new Parcelable[] { item })
                .putExtra("icon", "\ue002")
                .setAction("se.drarezo.pager.LocalAlarmService.ACTION_ADD_ALARM")
                .send();
    }

    public void clearAlarm() {
        Intent i = new Intent("se.drarezo.pager.LocalAlarmService.ACTION_DELETE_ALARM");
        i.putExtra("id", ALARM_ID);
        intentSender.startService(i, LocalAlarmService.class);
    }

    private Intent getMuteIntent()  {
        Intent intent = new Intent(context, NotificationMutingService.class);
        intent.setAction("se.drarezo.pager.NotificationMutingService.ACTION_MUTE");
        intent.putExtra("menuCommand", "startService");
        return intent;
    }
}
