/*
 * On each UPDATE_STATUS_TEXT broadcast, replaces the flipper's children with one TextView per
 * ServerInfoModel found in the "serverInfoItems" extra, then starts flipping so the status lines
 * cycle.
 */
package se.drarezo.pager.ui.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.TextView;
import android.widget.ViewFlipper;

import se.drarezo.pager.models.ServerInfoModel;
import se.drarezo.pager.ui.AbstractUserInterfaceUpdatingReceiver;

public class StatusTextReceiver extends AbstractUserInterfaceUpdatingReceiver {

	private ViewFlipper statusViewFlipper;
	
	public StatusTextReceiver(Activity activity, ViewFlipper statusViewFlipper) {
		super(activity, "se.drarezo.pager.client.PagerService.UPDATE_STATUS_TEXT");
		this.statusViewFlipper = statusViewFlipper;
	}
	
	@Override
	protected void onUpdateUserInterface(Intent intent) {
		Parcelable[] serverInfoItems = intent.getParcelableArrayExtra("serverInfoItems");
		
		// All views are removed first so each broadcast replaces the previous set. If the extra is
		// missing, the flipper is left empty, but startFlipping is still called.
		statusViewFlipper.removeAllViews();
		if (serverInfoItems != null) {
			for (Parcelable parcelable : serverInfoItems) {
				TextView textView = new TextView(getActivity());
				// Each Parcelable in the array is cast to ServerInfoModel without a check.
				textView.setText(((ServerInfoModel) parcelable).getStatusText());
				statusViewFlipper.addView(textView);
			}
		}
		
		statusViewFlipper.startFlipping();
	}
}
