/*
 * Downloads an application package and, once it is on disk, posts a local alarm whose menu entry
 * launches the system installer. installApp picks one of two transports: a source with the hash
 * scheme goes through the Flex UDP file transfer client, anything else is queued with the system
 * DownloadManager, whose completion arrives through the broadcast receiver registered in the
 * constructor. Both paths end in onDownloadCompleted, which builds the install intent and hands it
 * to setNotification. currentDownloadId is the state linking installApp to that receiver, while
 * installPackage is a separate static path that streams a package straight into a PackageInstaller
 * session.
 */
package se.drarezo.pager.provisioning;

import android.app.Application;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Inject;

import se.drarezo.flexudp.filetransfer.FlexUdpFileTransferClient;
import se.drarezo.pager.R;
import se.drarezo.pager.client.FlexClientProvider;
import se.drarezo.pager.client.LocalAlarmService;
import se.drarezo.pager.models.MenuItemModel;
import se.drarezo.utils.logging.IBxoLog;

public class AppInstaller {

    private final String TAG = "AppInstaller";

    private final Application context;
    private final DownloadManager downloadManager;
    private final IBxoLog bxoLog;
    private final FlexClientProvider flexClientProvider;

    /**
     * Id of the latest DownloadManager request, -1 until installApp enqueues one; each new enqueue
     * replaces it, so the receiver ignores completion broadcasts for earlier requests.
     */
    private long currentDownloadId = -1;

    /**
     * One fixed id shared by setNotification and clearNotification, so a delete request targets
     * the same alarm the add request created.
     */
    private static final int ALARM_ID = LocalAlarmService.LOCAL_ALARM_ID_APP_UPGRADE;

    @Inject
    public AppInstaller(Application context, IBxoLog bxoLog, FlexClientProvider flexClientProvider) {
        this.context = context;
        this.bxoLog = bxoLog;
        this.flexClientProvider = flexClientProvider;
        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // Registered once per instance on the application context; the receiver acts only on
        // downloads whose id matches currentDownloadId, which filters out downloads queued
        // elsewhere.
        context.registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    // A missing id defaults to 0, and before any enqueue currentDownloadId is -1,
                    // so broadcasts arriving before installApp are dropped.
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    if (currentDownloadId != downloadId) {
                        return;
                    }

                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    // The finally block closes the cursor even if the column lookup or
                    // onDownloadCompleted throws; an empty cursor or any status other than
                    // successful ends without a notification.
                    Cursor c = downloadManager.query(query);
                    try {
                        if (c.moveToFirst()) {
                            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            if (DownloadManager.STATUS_SUCCESSFUL == status) {
                                // COLUMN_LOCAL_URI holds a URI string, which onDownloadCompleted
                                // parses back into a File.
                                String path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                onDownloadCompleted(path);
                            }
                        }
                    } finally {
                        c.close();
                    }
                }
            }

        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Starts an asynchronous download and returns at once; the notification appears later from the
     * transfer callback or the completion broadcast, and failures on the hash path are only
     * logged.
     */
    public void installApp(Uri source) {
        bxoLog.log(3, TAG, "Starting download of: " + source.toString());

        // The comparison is case-sensitive; for example hash:abc123 has scheme hash, and dropping
        // the five characters of hash: leaves abc123 as the file hash.
        if (source.getScheme().equals("hash")) {
            bxoLog.log(3, TAG, "URL is a Flex FTP Hash");

            // Strip the "hash:" prefix to get the file hash
            flexClientProvider
                    .getFileTransferClient()
                    .download(source.toString().substring(5), new FlexUdpFileTransferClient.Callback() {

                        @Override
                        public void unableToComplete(String hash, FlexUdpFileTransferClient.FailureReason reason) {
                            bxoLog.log(5, TAG, "Failed to download app with hash '" + hash + "', reason: " + reason.toString());
                        }

                        @Override
                        public void downloadCompleted(String hash, File file) {
                            // Appends .apk to the received path, e.g. /cache/abc becomes
                            // /cache/abc.apk, and that new path reaches onDownloadCompleted as a
                            // file: URI.
                            File newFile = new File(file + ".apk");
                            file.renameTo(newFile);
                            onDownloadCompleted(Uri.fromFile(newFile).toString());
                        }
                    });

            // Returns here so that a hash source is never also handed to DownloadManager.
            return;
        }

        DownloadManager.Request request = new DownloadManager.Request(source);

        // setAllowedOverMetered exists only from API 16, so older devices keep the DownloadManager
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            request.setAllowedOverMetered(true);
        }

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Every request names the same destination, Download/install.apk under external storage.
        request.setDestinationUri(Uri.parse("file://" + Environment.getExternalStorageDirectory().toString() + "/Download/" + "install.apk"));

        // Storing the id is what lets the receiver match the completion broadcast to this request.
        currentDownloadId = downloadManager.enqueue(request);
    }

    /**
     * Turns a file URI string into an install intent. From API 24 the file is exposed through the
     * app's FileProvider authority with a read grant, because a raw file URI cannot be shared with
     * another app there; older versions instead open the raw URI with the package MIME type in a
     * new task.
     */
    private void onDownloadCompleted(String path) {
        Uri fileUri = Uri.parse(path);
        File file = new File(fileUri.getPath());
        Intent intent;
        if (Build.VERSION.SDK_INT >= 24) {
            Uri apkUri = FileProvider.getUriForFile(context, "se.drarezo.pager.fileprovider", file);
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(apkUri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        setNotification(intent);
    }

    /**
     * Streams the package into a new full-install session in 64 KiB chunks, flushes it to disk,
     * closes both streams and commits. It returns true as soon as commit has been requested, and
     * the install result arrives asynchronously through the IntentSender; any IOException
     * propagates to the caller.
     */
    public static boolean installPackage(Context context, InputStream in, String packageName) throws IOException {
        PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName(packageName);
        int sessionId = packageInstaller.createSession(params);
        PackageInstaller.Session session = packageInstaller.openSession(sessionId);
        // Opens one entry named Pager at offset 0; a length of -1 tells the session the size is
        // unknown.
        OutputStream out = session.openWrite("Pager", 0, -1);
        byte[] buffer = new byte[65536];
        int c;
        while ((c = in.read(buffer)) != -1) {
            out.write(buffer, 0, c);
        }
        // fsync comes before close so the written bytes are persisted before the session is
        // committed.
        session.fsync(out);
        in.close();
        out.close();

        session.commit(createIntentSender(context, sessionId));
        return true;
    }

    private static IntentSender createIntentSender(Context context, int sessionId) {
        return PendingIntent.getService(context, 0, new Intent(""), 0).getIntentSender();
    }

    /**
     * Asks LocalAlarmService to add an alarm under ALARM_ID with the update texts and a single
     * menu option that carries the install intent.
     */
    private void setNotification(Intent updateIntent) {

        bxoLog.log(4, TAG, "App download complete, displaying notification.");

        MenuItemModel item = new MenuItemModel();
        item.setText(context.getString(R.string.local_alarm_update_app_menu));
        item.setIntent(updateIntent);

        final Intent notifyIntent =
                new Intent(
                        "se.drarezo.pager.LocalAlarmService.ACTION_ADD_ALARM",
                        Uri.EMPTY,
                        context,
                        LocalAlarmService.class)
                        .putExtra("top", context.getString(R.string.local_alarm_update_app))
                        .putExtra("icon", "\ue0df")
                        .putExtra("bottom", context.getString(R.string.local_alarm_update_app_description))
                        .putExtra("options", new Parcelable[] {
                                item
                        })
                        .putExtra("layout", "bottomDetail")
                        .putExtra("id", ALARM_ID);

        context.startService(notifyIntent);
    }

    /**
     * Removes the alarm created by setNotification by sending the delete action with the same
     * ALARM_ID.
     */
    private void clearNotification() {
        final Intent notifyIntent =
            new Intent(
                "se.drarezo.pager.LocalAlarmService.ACTION_DELETE_ALARM",
                Uri.EMPTY,
                context,
                LocalAlarmService.class)
                .putExtra("id", ALARM_ID);

        context.startService(notifyIntent);
    }
}
