/*
 * Static helpers for phone calls. call first obtains the CALL_PHONE permission through the
 * activity, then tells PagerService a call started and places the call with CallEndedActivity
 * underneath it. The dialled number is kept in a static field that CallEndedActivity reads.
 * showDialler opens the app's own dialler screen with a number.
 */
package se.drarezo.pager.ui.impl;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.sip.SipManager;

import se.drarezo.pager.client.PagerService;
import se.drarezo.pager.ui.AbstractPagerActivity;

public class Dialler {

    /**
     * Shared across the process; it starts empty and holds only the last number passed to
     * sendCallIntent.
     */
    static String lastDialled = "";
    public static String getLastDialled() { return lastDialled; }
    public static void setLastDialled(String lastDialled) { Dialler.lastDialled = lastDialled ; }

    private static SipManager mSipManager;

    private static void logCallStarted(Context context, String number) {
        Intent intent = new Intent();
        intent.putExtra("menuCommand", "ALARM");
        intent.putExtra("alarmType", "CALL_STARTED");
        intent.putExtra("alarmId", number);
        intent.setClass(context, PagerService.class);
        intent.putExtra("command", PagerService.MENU_COMMAND);
        context.startService(intent);
    }

	private static void sendCallIntent(Context context, String number) {
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Encoding turns "#" into %23 so it is not read as a URI fragment, e.g. "12#" becomes
		// "tel:12%23".
		callIntent.setData(Uri.parse("tel:" + Uri.encode(number)));
        // Stored before the activities start, so CallEndedActivity finds this number when it is
        // created.
        setLastDialled(number);
		// The call-ended screen waits under the call and opens when the call is over.
		context.startActivities(new Intent[] { new Intent(context, CallEndedActivity.class), callIntent });
	}

	public static void call(final AbstractPagerActivity pagerActivity, final String number) {
	    pagerActivity.executeWithPermissions(new String[] { Manifest.permission.CALL_PHONE }, new Runnable() { @Override  public void run() {
            // The start event is sent before dialling, so it is already logged even if placing the
            // call then throws.
            logCallStarted(pagerActivity, number);
            sendCallIntent(pagerActivity, number);
	    }});
    }

	public static void showDialler(Context context, String number) {
		// Unlike call, this asks for no permission; it only opens DiallerActivity showing the
		// number.
		Intent intent = new Intent("DIAL");
		intent.putExtra("number", number);
		intent.setClass(context, DiallerActivity.class);
		context.startActivity(intent);
	}
}
