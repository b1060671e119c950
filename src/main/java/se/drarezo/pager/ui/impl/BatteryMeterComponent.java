/*
 * Shows the battery charge as a level on an ImageView and switches the host window in and out of
 * full screen. onResume registers a receiver for battery-changed broadcasts and onPause
 * unregisters it, so the two must be called in that order. Each broadcast turns the charge into a
 * percentage and sets it as the image level on the UI thread. The fullscreen setting also decides
 * whether the indicator is shown at all.
 */
package se.drarezo.pager.ui.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import se.drarezo.pager.ui.AbstractPagerComponent;

/**
 * Receives battery change broadcasts and updates the indicator.
 * Will also control visibility and full screen.
 */
public class BatteryMeterComponent extends AbstractPagerComponent {
    private static String TAG = "BatteryMeterComponent";
    private Activity host;
    private ImageView batteryImageView;

    /**
     * Battery-changed broadcasts are sticky, so registering with this filter delivers the current
     * state at once instead of waiting for the next change.
     */
    private IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

    public BatteryMeterComponent(Activity host, ImageView batteryImageView) {
        this.host = host;
        this.batteryImageView = batteryImageView;
    }

    @Override
    public void onPause() {
        host.unregisterReceiver(batteryReceiver);
    }

    @Override
    public void onResume() {
        host.registerReceiver(batteryReceiver, filter);
    }

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        // Each reading falls back to -1 when its extra is absent from the broadcast.
        int scale = -1;
        int level = -1;
        int voltage = -1;
        int temp = -1;

        @Override
        public void onReceive(Context context, Intent intent) {
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
            voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);

            Log.e(TAG, "level is " + level + "/" + scale + ", temp is " + temp
                    + ", voltage is " + voltage);

            host.runOnUiThread(() -> {
                try {
                    // Here `this` is the receiver, so this.level is the raw reading and the local
                    // is the percentage. For example, level 45 on scale 50 gives 4500 / 50 = 90. A
                    // scale of 0 throws ArithmeticException, which the catch below logs.
                    int level = ((this.level * 100) / scale);
                    batteryImageView.setImageLevel(level);
                } catch (Throwable ex) {
                    Log.e(TAG, "UI update failed", ex);
                }
            });
        }
    };

    @Override
    public void onSettingChanged(SharedPreferences sharedPreferences, String s) {
        if (s == null || s.equals("fullscreen")) {
            if(sharedPreferences.getBoolean("fullscreen", false)) {
                host.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // The indicator is visible only in full screen, where the system status bar is
                // hidden.
                batteryImageView.setVisibility(View.VISIBLE);
            }
            else {
                // Passing 0 as the value with the full-screen mask clears just that flag.
                host.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                batteryImageView.setVisibility(View.GONE);
            }
        }
    }
}
