package se.drarezo.pager.ui;

import android.content.Intent;

/**
 * Handles incoming calls from the paging system.
 */
public interface IRpcCallHandler {
    /**
     * Handle a call from the network.
     *
     * @param activity activity to use when creating any UI components.
     * @param intent the incoming callback, encoded as an Intent.
     */
    void handleCall(AbstractPagerActivity activity, Intent intent);
}
