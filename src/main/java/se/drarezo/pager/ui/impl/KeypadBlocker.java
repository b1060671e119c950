/*
 * Swallows the search key while the "lockKeypad" setting is true. All other keys, and every key
 * while the setting is false, get false so they pass through.
 */
package se.drarezo.pager.ui.impl;

import android.content.SharedPreferences;
import android.view.KeyEvent;

import se.drarezo.pager.ui.AbstractPagerComponent;

public class KeypadBlocker extends AbstractPagerComponent {

    private boolean isEnabled;

    @Override
    public void onSettingChanged(SharedPreferences settings, String key) {
        // A null key also reloads the flag, which defaults to false.
        if (key == null || key.equals("lockKeypad")) {
            isEnabled = settings.getBoolean("lockKeypad", false);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (isEnabled) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                return true;
            }
        }
        return false;
    }

}
