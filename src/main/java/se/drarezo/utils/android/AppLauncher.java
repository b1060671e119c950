package se.drarezo.utils.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class AppLauncher {
    /**
     * Starts the launcher activity of another installed app. False when there is none.
     */
    public static boolean openApp(Context context, String packageName) {
        // A null package would match the launcher activity of any app.
        Intent intent = packageName == null ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
