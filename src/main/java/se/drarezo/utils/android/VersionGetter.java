package se.drarezo.utils.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The version of the running app, from its manifest.
 */
public class VersionGetter {
    private final PackageInfo info;

    public VersionGetter(Context context) {
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }

    public String getVersionName() {
        return info.versionName;
    }

    public int getVersionNumber() {
        return info.versionCode;
    }
}
