/*
 * Pager component that reports a key as handled only when its code is 1015; every other key gets
 * false.
 */
package se.drarezo.pager.ui.impl;

import android.app.Activity;
import android.view.KeyEvent;

import se.drarezo.pager.ui.AbstractPagerComponent;

public class SamsungXCover4WorkAround extends AbstractPagerComponent {
    private final Activity activity;

    public SamsungXCover4WorkAround(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Swallow the device-specific key code 1015
        return event.getKeyCode() == 1015;
    }

}
