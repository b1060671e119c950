/*
 * Pushes pager state to the UI as broadcasts. Each report method puts its arguments into extras of
 * an intent with a fixed action and sends it. sendFullUpdate reads the current PagerState from
 * PagerStateProvider and sends online status, server info, display items and global settings in
 * that order. reportTextMessage is sent only on its own and is not part of a full update.
 */
package se.drarezo.pager.client;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import dagger.Reusable;

import javax.inject.Inject;

import se.drarezo.pager.models.DisplayItemModel;
import se.drarezo.pager.models.MenuItemModel;
import se.drarezo.pager.models.ServerInfoModel;

@Reusable
public class UserInterfaceUpdater {

    private static final String TAG = "UserInterfaceUpdater";

    private PagerStateProvider pagerStateProvider;
    private Application context;

    @Inject
    public UserInterfaceUpdater(Application context, PagerStateProvider pagerStateProvider) {
        this.pagerStateProvider = pagerStateProvider;
        this.context = context;
    }

    /**
     * Send a full update where all parts of the UI are refreshed
     */
    public void sendFullUpdate() {
        Log.d(TAG, "Sending full update");

        PagerState state = this.pagerStateProvider.getPagerState();

        // The status is read and sent under the state's lock, as OnlineStateHandler sends each
        // change, so an older status can't reach the UI after a newer one.
        synchronized (state) {
            reportOnlineStatus(state.getOnlineStatus(), state.getOnlineServer());
        }
        reportServerInfo(state.getServerInfoItemsArray());
        reportDisplayUpdate(state.getDisplayItemArray());
        // Menu items come from the provider itself, while the site text comes from the state
        // object.
        reportGlobalSettings(this.pagerStateProvider.getMenuItemArray(), state.getSiteText());
    }

    public void reportOnlineStatus(int onlineStatus, String onlineServer) {
        Log.d(TAG, "Sending online status");

        Intent intent = new Intent("se.drarezo.pager.client.PagerService.UPDATE_ONLINE_STATUS");
        intent.putExtra("status", onlineStatus);
        intent.putExtra("server", onlineServer);
        // setPackage limits delivery to receivers in this app's own package, and the other report
        // methods do the same.
        intent.setPackage(context.getPackageName());

        context.sendBroadcast(intent);
    }

    public void reportServerInfo(ServerInfoModel[] serverInfoItems) {
        Log.d(TAG, "Sending server infos");

        Intent intent = new Intent("se.drarezo.pager.client.PagerService.UPDATE_STATUS_TEXT");
        intent.putExtra("serverInfoItems", serverInfoItems);
        intent.setPackage(context.getPackageName());

        context.sendBroadcast(intent);
    }

    public void reportDisplayUpdate(DisplayItemModel[] newItems) {
        Log.d(TAG, "Sending display update");

        Intent intent = new Intent("se.drarezo.pager.client.PagerService.UPDATE_DISPLAY_ITEMS");
        intent.putExtra("newItems", newItems);
        intent.setPackage(context.getPackageName());

        context.sendBroadcast(intent);
    }

    public void reportGlobalSettings(MenuItemModel[] menuItems, String siteText) {
        Log.d(TAG, "Sending global menu update");

        Intent intent = new Intent("se.drarezo.pager.client.PagerService.UPDATE_GLOBAL_SETTINGS");
        intent.putExtra("menuItems", menuItems);
        intent.putExtra("siteText", siteText);
        intent.setPackage(context.getPackageName());

        context.sendBroadcast(intent);
    }

    /**
     * The five values are passed on unchanged as extras, and their meaning is left to the
     * receiving side.
     */
    public void reportTextMessage(String text, String from, int id, int flags, int timeout) {
        Intent intent = new Intent("se.drarezo.pager.client.PagerService.SHOW_TEXT_MESSAGE");
        intent.putExtra("from", from);
        intent.putExtra("text", text);
        intent.putExtra("id", id);
        intent.putExtra("flags", flags);
        intent.putExtra("timeout", timeout);
        intent.setPackage(context.getPackageName());

        context.sendBroadcast(intent);
    }
}
