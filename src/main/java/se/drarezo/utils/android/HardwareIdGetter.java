package se.drarezo.utils.android;

import android.content.Context;
import android.provider.Settings;

/**
 * The device id the server knows this device by: Android's ANDROID_ID, null if the device has none.
 */
public class HardwareIdGetter {
    private final Context context;

    public HardwareIdGetter(Context context) {
        this.context = context;
    }

    public String getHardwareId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
