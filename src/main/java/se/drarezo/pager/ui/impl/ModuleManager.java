/*
 * Dispatches module URLs to launchers keyed by type name. show trims the URL, parses it with
 * Uri.parse and uses the URI's path alone as the key. For example, "visit?targetId=7" selects the
 * visit launcher, and its query string supplies the values that launcher reads. The constructor
 * registers nine built-in launchers: some switch fragments through the ViewStateManager, others
 * start an activity with query parameters copied into intent extras, and all but the tags launcher
 * first call inhibit on the view manager.
 */
package se.drarezo.pager.ui.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

import javax.inject.Inject;

import se.drarezo.pager.beacons.BeaconScannerFragment;
import se.drarezo.pager.beacons.WifiScannerFragment;
import se.drarezo.pager.sip.CallActivity;
import se.drarezo.pager.tags.SecTagActivity;
import se.drarezo.pager.tags.TagDatabaseDisplayActivity;
import se.drarezo.pager.ui.scheduleview.ScheduleFragment;
import se.drarezo.pager.video.VideoActivity;
import se.drarezo.utils.logging.IBxoLog;

public class ModuleManager {
    private static final String TAG = "ModuleManager";
    /**
     * Keyed by the exact path string; addModule uses put, so registering a type twice keeps only
     * the later launcher.
     */
    private final HashMap<String, IModuleLauncher> modules = new HashMap<String, IModuleLauncher>();
    private final IBxoLog log;

    /**
     * Receives the launching context, the view manager and the parsed URI, so a launcher can read
     * its own query parameters.
     */
    public interface IModuleLauncher {
        void launch(Context context, ViewStateManager viewManager, Uri moduleUri);
    }

    @Inject
    public ModuleManager(IBxoLog log) {
        this.log = log;
        addModule("beaconscanner", (context, viewManager, moduleUri) -> {
            viewManager.inhibit(60 * 1000, 99);
            viewManager.switchFragments(new BeaconScannerFragment(), "beaconscanner");
        });

        addModule("wifiscanner", (context, viewManager, moduleUri) -> {
            viewManager.inhibit(60 * 1000, 99);
            viewManager.switchFragments(new WifiScannerFragment(), "wifiscanner");
        });

        addModule("tags", (context, viewManager, moduleUri) -> {
            // The tags launcher ignores both the view manager and the URI.
            Intent intent = new Intent(context, TagDatabaseDisplayActivity.class);
            context.startActivity(intent);
        });

        addModule("sip", (context, viewManager, moduleUri) -> {
            viewManager.inhibit(10 * 60 * 1000, 99);
            Intent intent = new Intent(context, CallActivity.class);
            intent.putExtra("scheme", moduleUri.getQueryParameter("scheme"));
            intent.putExtra("host", moduleUri.getQueryParameter("host"));
            // Unlike the video launcher, sip parses port with Integer.parseInt, so a missing or
            // non-numeric port throws NumberFormatException before the activity starts; any other
            // absent parameter just becomes a null extra.
            intent.putExtra("port", Integer.parseInt(moduleUri.getQueryParameter("port")));
            intent.putExtra("user", moduleUri.getQueryParameter("user"));
            intent.putExtra("header", moduleUri.getQueryParameter("header"));
            intent.putExtra("alarmId", moduleUri.getQueryParameter("alarmId"));
            context.startActivity(intent);
        });

        addModule("planning", (context, viewManager, moduleUri) -> {
            viewManager.inhibit(30 * 1000, 89);
            viewManager.switchFragments(new ScheduleFragment(), "schedule");
        });

        addModule("reminders", (context, viewManager, moduleUri) -> {
            viewManager.inhibit(30 * 1000, 89);
            Intent intent = new Intent(context, ScheduleVisitActivity.class);
            intent.putExtra("alarmId", moduleUri.getQueryParameter("alarmId"));
            context.startActivity(intent);
        });

        addModule("visit", (context, viewManager, moduleUri) -> {
            viewManager.inhibit(30 * 1000, 89);
            Intent intent = new Intent(context, ScheduleVisitActivity.class);
            intent.putExtra("targetId", moduleUri.getQueryParameter("targetId"));
            context.startActivity(intent);
        });

        addModule("video", (context, viewManager, moduleUri) -> {
            viewManager.inhibit(600 * 1000, 89);
            Intent intent = new Intent(context, VideoActivity.class);
            intent.putExtra("scheme", moduleUri.getQueryParameter("scheme"));
            intent.putExtra("host", moduleUri.getQueryParameter("host"));
            intent.putExtra("port", moduleUri.getQueryParameter("port"));
            intent.putExtra("path", moduleUri.getQueryParameter("path"));
            intent.putExtra("title", moduleUri.getQueryParameter("title"));
            intent.putExtra("alarmId", moduleUri.getQueryParameter("alarmId"));
            context.startActivity(intent);
        });

        addModule("sectagadd", (context, viewManager, moduleUri) -> {
            viewManager.inhibit(1 * 60 * 1000, 99);
            Intent intent = new Intent(context, SecTagActivity.class);
            context.startActivity(intent);
        });
    }

    public void addModule(String type, IModuleLauncher launcher) {
        this.modules.put(type, launcher);
    }

    public void show(Activity activity, ViewStateManager viewManager, String moduleUrl) {
        // Trimming keeps leading or trailing whitespace out of the path. Keys carry no leading
        // slash, so a URL whose path comes out as "/visit" matches nothing.
        Uri uri = parse(moduleUrl.trim());
        IModuleLauncher launcher = this.modules.get(uri.getPath());
        if (launcher != null) {
            log.log(2, TAG, "Launching module: " + uri.getPath());
            launcher.launch(activity, viewManager, uri);
        } else {
            // Unknown types are logged at level 5 and otherwise ignored.
            log.log(5, TAG, "No handler for module type: " + uri.getPath());
        }
    }

    public Uri parse(String moduleUrl) {
        return Uri.parse(moduleUrl);
    }

}
