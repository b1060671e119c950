/*
 * Tracks the UPDATE_ONLINE_STATUS broadcast. Each update sets the status image's level from the
 * "status" extra and remembers the "server" extra. A long press on the image shows debug HTML
 * built for the last remembered server.
 */
package se.drarezo.pager.ui.impl;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.ImageView;

import se.drarezo.pager.debug.DebugInfoBuilder;
import se.drarezo.pager.ui.AbstractUserInterfaceUpdatingReceiver;

public class PagerOnlineStatusReceiver extends AbstractUserInterfaceUpdatingReceiver {

    private static final String TAG = "OnlineStatusReceiver";
    private final ImageView statusImageView;
    private String server;

    public PagerOnlineStatusReceiver(Activity activity, ViewStateManager viewState, ImageView imageView) {
        super(activity, "se.drarezo.pager.client.PagerService.UPDATE_ONLINE_STATUS");
        statusImageView = imageView;
        // Returning true marks the long click as consumed, so no normal click follows it.
        statusImageView.setOnLongClickListener((view) -> {
            Activity context = getActivity();
            viewState.showHtml(new DebugInfoBuilder(context)
                    .usingServer(server)
                    .getHtml());
            return true;
        });
    }

    @Override
    protected void onUpdateUserInterface(Intent intent) {
        // A missing status extra gives level 0.
        int newStatus = intent.getIntExtra("status", 0);
        String m_server = intent.getStringExtra("server");

        Log.i(TAG, "New status level: " + Integer.toString(newStatus));

        statusImageView.setImageLevel(newStatus);
        // server stays null until the first update arrives, and becomes null again whenever an
        // update lacks the extra.
        server = m_server;
    }

}
