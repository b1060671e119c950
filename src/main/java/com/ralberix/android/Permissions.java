/*
 * Checks and requests the Bluetooth and fine-location runtime permissions. havePermissions tests
 * the grants, and requestPermissions prompts only when something is missing. The user's answer
 * arrives later in the activity's permission result callback, under YOOBEE_PERMISSIONS_REQUEST.
 */
package com.ralberix.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class Permissions {
  public final static int YOOBEE_PERMISSIONS_REQUEST = 42;

  /**
   * Returns true only when everything is already granted. False means a request dialog was
   * started, not that the user refused.
   */
  public static boolean requestPermissions(Activity activity) {
    if (!havePermissions(activity)) {
      requestMissingPermissions(activity);
      return false;
    }

    return true;
  }

  /**
   * True if the system suggests showing a rationale for either requested permission.
   */
  public static boolean shouldShowRequestPermissionRationale(Activity activity) {
    return
      ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.BLUETOOTH)
      || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION);
  }

  public static boolean havePermissions(Context context) {
    boolean fineLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    // Both Bluetooth permissions must be granted, as well as fine location.
    boolean bluetooth = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED
      && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED;
    return bluetooth && fineLocation;
  }

  private static void requestMissingPermissions(Activity activity) {
    ArrayList<String> permissions = new ArrayList<String>();
    permissions.add(Manifest.permission.BLUETOOTH);
    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
    String[] array = permissions.toArray(new String[permissions.size()]);

    ActivityCompat.requestPermissions(activity, array, YOOBEE_PERMISSIONS_REQUEST);
  }
}
