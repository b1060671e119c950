/*
 * Shows registration progress by reading shared preferences, not by talking to the services
 * directly. While the activity is resumed, one task polls every second and shows either the
 * verification code, a failure notice or a searching state. A second task asks RegistrationService
 * every ten seconds to refresh the code, but only once a code exists. When the
 * RegistrationCompleted flag is set, it starts PagerService and closes itself. A refresh icon
 * opens a dialog that sends a restart, with the chosen mode, to RegistrationService.
 */
package se.drarezo.pager.provisioning;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.text.DateFormat;
import java.util.Date;

import se.drarezo.pager.R;
import se.drarezo.pager.client.PagerService;
import se.drarezo.ui.FontIconDrawable;

public class RegistrationActivity extends Activity {

	private static final String PREF_REGISTRATION = "RegistrationActivityState";
	private static final int PREF_REGISTRATION_NETWORK_ERROR = 1;
	private static final int PREF_REGISTRATION_DENIED_BY_SERVER = 2;
	private static final int PREF_REGISTRATION_EXCEPTION = 3;
	private static final int PREF_REGISTRATION_ERROR_FROM_SERVER = 4;
    private static final int PREF_REGISTRATION_WAITING_FOR_SMS = 5;
	private static final int PREF_REGISTRATION_SENDING_REQUEST = 6;

    public int formVisibilityTimer = 0;
	private TextView statusView;
	private TextView detailedStatusView;

	private TextView textViewVerificationCode;
	private TextView textViewVerificationTime;
	private TextView textViewServerIp;

    private LinearLayout linearLayoutProgress;
    private LinearLayout linearLayoutVerificationCode;

	private ImageView imageViewRefreshCode;
    private SharedPreferences prefs;

    private DateFormat format = DateFormat.getTimeInstance();

    private Handler handler = new Handler();

    /**
     * Reads fresh values from preferences on every run, so changes written by the services show up
     * within about a second.
     */
    private Runnable updateInfoTask = new Runnable() {
        @Override
        public void run() {
            boolean done = prefs.getInt("RegistrationCompleted", 0) != 0;
            // Returns without posting itself again, so polling ends once the activity is
            // finishing.
            if (done) {
                registrationDone();
                return;
            }

            boolean failed = prefs.getBoolean("DiscoveryFailed", false);

            String currentCode = prefs.getString("VerificationCode", "");
            // A stored code takes precedence over the DiscoveryFailed flag; the failure view
            // appears only while no code is stored.
            if (currentCode.length() != 0) {
                linearLayoutVerificationCode.setVisibility(View.VISIBLE);
                linearLayoutProgress.setVisibility(View.GONE);
                textViewVerificationCode.setText(currentCode);
                // A missing timestamp defaults to 0, so the time shown is the epoch in the local
                // time zone.
                Date verificationCodeTimestamp = new Date(prefs.getLong("VerificationCodeTimeStamp",0));
                textViewVerificationTime.setText(format.format(verificationCodeTimestamp));
                textViewServerIp.setText(prefs.getString("DiscoveryServerIp", ""));
            } else if (failed) {
                linearLayoutVerificationCode.setVisibility(View.VISIBLE);
                textViewVerificationCode.setText("######");
                linearLayoutProgress.setVisibility(View.GONE);
                textViewServerIp.setText(R.string.provisioning_notification_no_connectivity);
            } else {
                linearLayoutVerificationCode.setVisibility(View.GONE);
                linearLayoutProgress.setVisibility(View.VISIBLE);
                statusView.setText("Searching for servers...");
                detailedStatusView.setText("Pager is searching for a LAS server or proxy server");
            }
            // Reposts itself, so there is exactly one polling chain for each onResume; onPause
            // removes it.
            handler.postDelayed(this, 1000);
        }
    };

    private Runnable refreshCodeTask = new Runnable() {
        @Override
        public void run() {
            String currentCode = prefs.getString("VerificationCode", "");
            // No refresh is requested while the search is still running and no code exists yet,
            // but the timer keeps going.
            if (currentCode.length() != 0) {
                Intent intent = new Intent("se.drarezo.pager.provisioning.ACTION_REFRESH_CODE");
                intent.setClass(RegistrationActivity.this, RegistrationService.class);
                startService(intent);
            }
            handler.postDelayed(this, 10000);
        }
    };

    public RegistrationActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_registration);

        statusView = (TextView) findViewById(R.id.textViewStatus);
        detailedStatusView = (TextView) findViewById(R.id.textViewDetailedStatus);

        textViewVerificationCode = (TextView) findViewById(R.id.textViewVerificationCode);
        imageViewRefreshCode = (ImageView)findViewById(R.id.imageViewRefreshCode);
        textViewVerificationTime = (TextView) findViewById(R.id.textViewVerificationTime);
        textViewServerIp = (TextView) findViewById(R.id.textViewServerIp);

        linearLayoutProgress = (LinearLayout) findViewById(R.id.linearLayoutProgress);
        linearLayoutVerificationCode = (LinearLayout) findViewById(R.id.linearLayoutVerificationCode);
        // Builds the refresh icon from a glyph in the bundled font asset, at action-bar size.
        imageViewRefreshCode.setImageDrawable(new FontIconDrawable(this, "\ue5d5", Typeface.createFromAsset(this.getAssets(), "lasfont.ttf")).actionBarSize().color(0));
        imageViewRefreshCode.setOnClickListener(new View.OnClickListener() {
            // A field of the click listener, so the last choice stays preselected the next time
            // the dialog opens; index 0 is the first list entry and 1 the second.
            int selectedMode = 0;

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(RegistrationActivity.this)
                        .setSingleChoiceItems(
                                new String[]{
                                        getString(R.string.provisioning_restart_normal),
                                        getString(R.string.provisioning_restart_local)
                                },
                                selectedMode, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only records the choice; nothing is sent until the positive
                                // button is pressed.
                                selectedMode = which;
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent("se.drarezo.pager.provisioning.ACTION_RESTART");
                                // The list position, 0 or 1, is sent unchanged as the mode extra.
                                intent.putExtra("mode", selectedMode);
                                intent.setClass(RegistrationActivity.this, RegistrationService.class);
                                startService(intent);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });


        // This placeholder is replaced only when the poller finds neither a code nor a failure and
        // shows the searching text.
        statusView.setText("Working");
        detailedStatusView.setText("If this message remains, please try reinstalling the application.");
    }

    /**
     * Hands off to PagerService before closing, so the pager starts up as soon as registration is
     * recorded.
     */
    private void registrationDone() {
        Intent intent = new Intent("se.drarezo.pager.client.PagerService.ACTION_START_UP");
        intent.setClass(this, PagerService.class);
        startService(intent);
        RegistrationActivity.this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first poll runs after 100 ms so the view fills almost at once; the first refresh
        // request waits the full ten seconds.
        handler.postDelayed(updateInfoTask, 100);
        handler.postDelayed(refreshCodeTask, 10000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing both tasks stops all polling and refreshing while the activity is in the
        // background; onResume starts them again without leaving copies.
        handler.removeCallbacks(updateInfoTask);
        handler.removeCallbacks(refreshCodeTask);
    }
}
