/*
 * Intercepts the back key for a pager screen. A press is first offered to the IBackKeyListener. If
 * the listener does not consume it and the lockKeypad setting is on, the press is swallowed and
 * counted, and a fast burst of presses opens a text dialog. A typed command in that dialog can
 * open the uninstall screen, open system settings, or stop PagerService and finish the activity.
 * isEnabled stays false until onSettingChanged reads the setting.
 */
package se.drarezo.pager.ui.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;

import se.drarezo.pager.client.PagerService;
import se.drarezo.pager.ui.AbstractPagerComponent;
import se.drarezo.pager.ui.IBackKeyListener;

public class BackKeyHandler extends AbstractPagerComponent {

	private final Activity context;
	private final IBackKeyListener backKeyListener;

	/**
	 * Paired with the post-increment check in handleBackKey, this value makes the dialog open on
	 * the fifth press of a burst.
	 */
	private final static int numberOfClicks = 4;
	/**
	 * Largest gap, in milliseconds of event time, between two presses that still count as one
	 * burst.
	 */
	private final static int clickThreshold = 500;

	private int clickCounter;
	private double lastTime;
	private boolean isEnabled;

	public BackKeyHandler(Activity context, IBackKeyListener backKeyListener) {
		this.clickCounter = 0;
		this.lastTime = 0;
		this.isEnabled = false;
		this.context = context;
		this.backKeyListener = backKeyListener;
	}

	@Override
	public void onSettingChanged(SharedPreferences sharedPreferences, String s) {
		// A null key triggers a re-read of the setting, just as a change to lockKeypad itself
		// does.
		if (s == null || s.equals("lockKeypad")) {
			this.isEnabled = sharedPreferences.getBoolean("lockKeypad", false);
		}
	}

	private void handleBackKey(KeyEvent event) {
		// Trace for five presses, each under 500 ms apart: the counter goes to 1, then 2, 3 and 4.
		// On the fifth press the counter equals 4 before the increment, so the dialog opens. Later
		// presses in the same burst push the counter past 4 and do not reopen it. A gap of 500 ms
		// or more restarts the count at 1.
		if (lastTime + clickThreshold > event.getEventTime()) {
			if (clickCounter++ == numberOfClicks) {
				showDialog();
			}
		} else {
			clickCounter = 1;
		}
		lastTime = event.getEventTime();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

			// Notify backkey listener, give it the option to handle
			if (backKeyListener != null && this.backKeyListener.goBack()) {
				return true;
			}

			// If keypad is locked, prevent the back button from applying unless special setting
			if (this.isEnabled) {
				handleBackKey(event);
				return true;
			}
		}

		return false;
	}

	private void showDialog() {
		StringDialog.ShowDialog(this.context, result -> {

				// Commands are matched ignoring case; any other text closes the dialog with no
				// effect.
				if (result.equalsIgnoreCase("bxo/kill")) {
					Uri packageURI = Uri.parse("package:se.drarezo.pager");
					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
							packageURI);
					BackKeyHandler.this.context.startActivity(uninstallIntent);
				}

				if (result.equalsIgnoreCase("bxo/sys")) {
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					BackKeyHandler.this.context.startActivity(intent);
				}

				if (result.equalsIgnoreCase("bxo/exit")) {
					Context context = BackKeyHandler.this.context;
					context.stopService(new Intent(context, PagerService.class));
					BackKeyHandler.this.context.finish();
				}
		});
	}

}
