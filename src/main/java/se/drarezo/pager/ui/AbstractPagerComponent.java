/*
 * Gives every IPagerComponent callback a do-nothing default, so subclasses override only the ones
 * they need. The key, context-menu and options-menu handlers return false, meaning the event was
 * not consumed. The lifecycle, result and setting hooks are empty.
 */
package se.drarezo.pager.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

/**
 * An abstract implementation of IPagerComponent.
 */
public abstract class AbstractPagerComponent implements IPagerComponent {
    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        return false;
    }

    @Override
    public void onSaveState(Bundle outState) {
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onSettingChanged(SharedPreferences prefs, String key) {
    }

    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
}
