/*
 * Handles SHOW_TEXT_MESSAGE broadcasts by showing the "text" extra as a long Toast in the host
 * activity.
 */
package se.drarezo.pager.ui.impl;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import se.drarezo.pager.ui.AbstractUserInterfaceUpdatingReceiver;

public class TextMessageReceiver extends AbstractUserInterfaceUpdatingReceiver {
    public TextMessageReceiver(Activity activity) {
        super(activity, "se.drarezo.pager.client.PagerService.SHOW_TEXT_MESSAGE");
    }

    @Override
    protected void onUpdateUserInterface(Intent intent) {
        String text = intent.getStringExtra("text");
        String parameterFrom = intent.getStringExtra("from");
        int timeout = intent.getIntExtra("timeout", 0);
        int flags = intent.getIntExtra("flags", 0);
        int id = intent.getIntExtra("id", 0);
        // A Toast appears only when the "timeout" extra is absent or 0. Messages with a nonzero
        // timeout produce no visible output here.
        if (timeout == 0) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
        }
    }
}
