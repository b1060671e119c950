/*
 * Shows the "siteText" extra as the host activity's action bar title. The base class delivers the
 * PagerService UPDATE_GLOBAL_SETTINGS broadcast to onUpdateUserInterface.
 */
package se.drarezo.pager.ui.impl;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import se.drarezo.pager.ui.AbstractUserInterfaceUpdatingReceiver;

public class SiteTextReceiver extends AbstractUserInterfaceUpdatingReceiver {
    private static final String TAG = "SiteTextReceiver";
	
	public SiteTextReceiver(Activity activity) {
		super(activity, "se.drarezo.pager.client.PagerService.UPDATE_GLOBAL_SETTINGS");
	}
	
	@Override
	protected void onUpdateUserInterface(Intent intent) {
		String  siteText = intent.getStringExtra("siteText");
		Log.i(TAG, "New site text: " + siteText);
        // The cast requires the host activity to be an AppCompatActivity. If it has no support
        // action bar, the update is skipped.
        ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.setTitle(siteText);
        }
	}
}
