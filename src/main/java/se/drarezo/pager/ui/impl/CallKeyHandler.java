/*
 * Opens DiallerActivity when the call key is released while the lockKeypad setting is on, and
 * consumes that key event; every other event passes through. isEnabled is false until
 * onSettingChanged reads the setting, which happens when the key is null or "lockKeypad".
 */
package se.drarezo.pager.ui.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import se.drarezo.pager.ui.AbstractPagerComponent;

public class CallKeyHandler extends AbstractPagerComponent {
	
	private Activity context;
	private boolean isEnabled;

    public CallKeyHandler(Activity context) {
		this.context = context;
	}

	@Override
	public void onSettingChanged(SharedPreferences sharedPreferences, String s) {
		if(s == null || s.equals("lockKeypad"))
		{
			this.isEnabled = sharedPreferences.getBoolean("lockKeypad", false);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(this.isEnabled
			&& (event.getKeyCode() == KeyEvent.KEYCODE_CALL)
			&& (event.getAction() == KeyEvent.ACTION_UP)) {
			Intent intent = new Intent(context, DiallerActivity.class);
            context.startActivity(intent);
			return true;
		}

		return false;
	}
}
