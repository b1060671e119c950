/*
 * Tests QR scanning and permissions on Robolectric. qrPng renders text as a PNG QR code. scan
 * hands that image to CameraView, presses the capture button and idles the main looper, so the
 * decoded result is handled before the asserts. One test shows a code is returned only when it
 * starts with a URL. Another runs the settings screen's scan request end to end into the
 * preferences, and the last shows Permissions asking again until location is granted too.
 */
package com.ralberix.android.qrscanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.otaliastudios.cameraview.CameraView;
import com.ralberix.android.Permissions;
import com.ralberix.android.R;
import com.ralberix.android.webservice.PreferencesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeScannerActivityTest {
    /**
     * 300 by 300 pixels, one per matrix cell; PNG ignores the quality argument, so the picture is
     * lossless.
     */
    private static byte[] qrPng(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // BitMatrix.get takes the column first, hence m.get(x, y).
        for (int y = 0; y < 300; y++) for (int x = 0; x < 300; x++) b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void scan(BarcodeScannerActivity activity, String text) throws Exception {
        CameraView.setPicture(qrPng(text));
        activity.findViewById(R.id.cameraCaptureButton).performClick();
        // Idling the main looper runs what the click posted, such as the toast and finishing,
        // before the test reads them.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void onlyAUrlCodeIsReturned() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BarcodeScannerActivity activity = Robolectric.buildActivity(BarcodeScannerActivity.class).setup().get();

        // Plain text makes a valid QR code, yet it gets the couldn't-read toast; the preview stays
        // hidden and the activity stays open for another try.
        scan(activity, "plain text");
        assertEquals("Couldn't read a QR code, please try again", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.imagePreview).getVisibility());
        assertFalse(activity.isFinishing());

        // Five fields split by semicolons, the first one a URL; the whole text comes back
        // unchanged in the result extra.
        String code = "https://api.example.com/;hub.example.com;5001;y;secret";
        scan(activity, code);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(code, shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    /** A user's settings screen: hosts the library's PreferencesFragment and counts its change reports. */
    public static class SettingsActivity extends Activity implements PreferencesFragment.OnFragmentInteractionListener {
        /**
         * Counted by preferencesChanged and checked to be non-zero after the scan.
         */
        int changes;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // commitNow adds the fragment synchronously, so its list exists when setup returns.
            getFragmentManager().beginTransaction().replace(android.R.id.content, new PreferencesFragment()).commitNow();
        }

        @Override
        public void preferencesChanged() {
            changes++;
        }
    }

    @Test
    public void scannedConfigurationCodeFillsTheSettings() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.findViewById(android.R.id.list);
        // Clicking the first item of the preference list starts the scanner for a result under
        // request code 1999.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(1999, request.requestCode);

        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class, request.intent).setup().get();
        scan(scanner, "https://127.0.0.1:8443/;hub.example.com;5001;y;s3cret");
        // Robolectric does not pass the scanner's result back on its own, so it is handed to the
        // settings activity here.
        shadowOf(settings).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        // Worked fields of the scanned text: the first goes to api-url, the third (5001) to port,
        // a y in the fourth sets enableSSL, and the fifth becomes the token; the second is not
        // checked.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        assertEquals("https://127.0.0.1:8443/", prefs.getString("api-url", null));
        assertEquals("5001", prefs.getString("port", null));
        assertTrue(prefs.getBoolean("enableSSL", false));
        PreferencesFragment fragment = (PreferencesFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        // Checked through the EditTextPreference, so the shown preference holds the new token too,
        // not only the storage.
        assertEquals("s3cret", ((EditTextPreference) fragment.findPreference("token")).getText());
        assertTrue(settings.changes > 0);
    }

    @Test
    public void permissionsAreRequestedUntilGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With location missing, the call returns false and asks for BLUETOOTH and fine location,
        // but not BLUETOOTH_ADMIN.
        assertFalse(Permissions.requestPermissions(activity));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Permissions.YOOBEE_PERMISSIONS_REQUEST, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(request.requestedPermissions));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(Permissions.havePermissions(activity));
        assertTrue(Permissions.requestPermissions(activity));
    }
}
