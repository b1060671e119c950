package se.drarezo.pager.ui.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BatteryMeterComponentTest {
    @Test
    public void levelIsScaledToPercentAndShownOnlyInFullscreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView image = new ImageView(activity);
        image.setImageDrawable(new ColorDrawable());
        BatteryMeterComponent component = new BatteryMeterComponent(activity, image);
        component.onResume();

        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        ShadowLooper.idleMainLooper();
        assertEquals(90, image.getDrawable().getLevel());

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("fullscreen", true).commit();
        component.onSettingChanged(PreferenceManager.getDefaultSharedPreferences(activity), "fullscreen");
        assertEquals(View.VISIBLE, image.getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("fullscreen", false).commit();
        component.onSettingChanged(PreferenceManager.getDefaultSharedPreferences(activity), null);
        assertEquals(View.GONE, image.getVisibility());
        component.onPause();
    }
}
