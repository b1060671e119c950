/*
 * Turns pager events into app-wide Android broadcasts sent through the injected Application
 * context. An alarm broadcast carries the display fields as intent extras, while the login and
 * logout broadcasts carry only an action. Receivers match on the public action constants, so
 * changing a constant string or an extra key breaks any receiver that depends on it.
 */
package se.drarezo.pager.client;

import android.app.Application;
import android.content.Intent;

import javax.inject.Inject;

import se.drarezo.pager.models.DisplayItemModel;

public class PagerBroadcaster {
    public static final String ACTION_NEW_ALARM = "se.drarezo.pager.ACTION_NEW_ALARM";
    public static final String ACTION_REQUESTING_LOGIN = "se.drarezo.pager.ACTION_REQUESTING_LOGIN";

    public static final String ACTION_REQUESTING_LOGOUT = "se.drarezo.pager.ACTION_REQUESTING_LOGOUT";

    private Application context;

    @Inject
    public PagerBroadcaster(Application context) {
        this.context = context;
    }

    /**
     * Copies each display field of the model into an extra under a fixed key, and receivers must
     * read these same key names. A null model fails at the first getter, before anything is sent.
     */
    public void broadcastAlarm(DisplayItemModel model) {
        Intent intent = new Intent();
        intent.setAction(ACTION_NEW_ALARM);
        intent.putExtra("sendingClient", model.getSendingClient());
        intent.putExtra("id", model.getId());
        intent.putExtra("backgroundColor", model.getBackgroundColor());
        intent.putExtra("foregroundColor", model.getForegroundColor());
        intent.putExtra("textTop", model.getTop());
        intent.putExtra("textBottom", model.getBottom());
        intent.putExtra("textLeft", model.getLeft());
        intent.putExtra("textRight", model.getRight());
        intent.putExtra("priority", model.getPriority());
        context.sendBroadcast(intent);
    }

    public void broadcastPagerRequestingLogin() {
        Intent intent = new Intent();
        intent.setAction(ACTION_REQUESTING_LOGIN);
        context.sendBroadcast(intent);
    }

    public void broadcastPagerRequestingLogout() {
        Intent intent = new Intent();
        intent.setAction(ACTION_REQUESTING_LOGOUT);
        context.sendBroadcast(intent);
    }
}
