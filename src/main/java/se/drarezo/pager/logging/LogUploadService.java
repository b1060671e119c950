package se.drarezo.pager.logging;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.inject.Inject;

import se.drarezo.pager.PagerApplication;
import se.drarezo.utils.logging.IBxoLog;
import se.drarezo.utils.logging.ToStringBxoLogReader;

/**
 * Uploads the whole log with one HTTP POST (text/plain) to the URL in the "url" extra.
 */
public class LogUploadService extends IntentService {
    private static final String TAG = "LogUpload";

    @Inject
    protected IBxoLog bxoLog;

    public LogUploadService() {
        super("LogUpload");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ((PagerApplication) getApplication()).component().inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        ToStringBxoLogReader reader = new ToStringBxoLogReader();
        bxoLog.read(reader);
        byte[] body = reader.getResults().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            bxoLog.log(4, TAG, "Log uploaded to " + url + ", HTTP " + connection.getResponseCode());
        } catch (IOException e) {
            bxoLog.log(5, TAG, "Log upload to " + url + " failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
