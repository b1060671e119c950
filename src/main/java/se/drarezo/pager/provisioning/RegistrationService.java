/*
 * Runs registration work on an IntentService worker thread, where each intent's action selects one
 * of three jobs: start discovery, restart it in a given mode, or re-send a keep-alive to the last
 * discovered server. The injected DiscoveryClient reports back through two listeners attached in
 * onCreate. The server-discovery listener caches the server address, port, verification code and a
 * timestamp in SharedPreferences. The provisioning listener checks an incoming code against that
 * cache before saving client credentials and the server list. The hasVerificationCode field is
 * shared between the provisioning listener and startDiscovery, which uses it to decide whether to
 * record discovery as failed.
 */
package se.drarezo.pager.provisioning;

import android.app.Application;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;

import javax.inject.Inject;

import se.drarezo.pager.PagerApplication;

public class RegistrationService extends IntentService {

    /**
     * Intent actions dispatched in onHandleIntent; the action must be non-null because equals is
     * called on it, and any other action string does nothing.
     */
    public static final String ACTION_REFRESH_CODE = "se.drarezo.pager.provisioning.ACTION_REFRESH_CODE";
    public static final String ACTION_START_DISCOVERY = "se.drarezo.pager.provisioning.ACTION_START_DISCOVERY";
    public static final String ACTION_RESTART = "se.drarezo.pager.provisioning.ACTION_RESTART";
    @Inject
    protected Application context;

    @Inject
    protected SharedPreferences prefs;

    @Inject
    NotificationManager notificationManager;

    // Shared preferences used for registration data
    public static final String PREF_DISCOVERY_FAILED = "DiscoveryFailed";
    public static final String PREF_VERIFICATION_TIME = "VerificationCodeTimeStamp";
    /**
     * Intent extra read only for ACTION_RESTART; it defaults to 0, the same mode
     * ACTION_START_DISCOVERY always uses.
     */
    public static final String EXTRA_DISCOVERY_MODE = "mode";
    public static final String PREF_DISCOVERY_SERVER_IP = "DiscoveryServerIp";
    public static final String PREF_DISCOVERY_SERVER_PORT = "DiscoveryServerPort";
    public static final String PREF_VERIFICATION_CODE = "VerificationCode";

    // Registration State
    public static final String PREF_STATE = "RegistrationState";
    public static final int PREF_STATE_CHECKING = 1;
    public static final int PREF_STATE_REGISTERED = 2;

    private static final String TAG = "RegistrationService";

    @Inject
    protected DiscoveryClient discoveryClient;

    /**
     * Set true by provisioningListener when it accepts a request; startDiscovery clears it before
     * starting the client and reads it afterwards to decide the failed flag.
     */
    private boolean hasVerificationCode;


    public RegistrationService() {
        super("RegistrationService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ((PagerApplication)getApplication()).component().inject(this);
        discoveryClient.setProvisioningListener(provisioningListener);
        discoveryClient.setServerDiscoveryListener(serverDiscoveryListener);
    }

    /**
     * Returns the code cached by serverDiscoveryListener, or an empty string when none has been
     * stored yet.
     */
    private String getVerificationCode(SharedPreferences prefs)
    {
        return prefs.getString(PREF_VERIFICATION_CODE, "");
    }

    private final DiscoveryClient.IProvisioningListener provisioningListener = new DiscoveryClient.IProvisioningListener() {

        // Returns false to reject a request and true once the configuration is committed. A
        // request without a verification code skips the comparison; one with a code must equal the
        // cached value exactly, so cached "A1" accepts "A1" but rejects "a1".
        public boolean provisioningRequest(InetAddress serverIp, int port, HashMap<String,String> data) {

            String verificationCode = data.get(PREF_VERIFICATION_CODE);
            // If a verification code used, make sure it matches the cached one
            if (verificationCode != null && !verificationCode.equals(getVerificationCode(prefs))) {
                Log.e(TAG, "Received invalid provisioning request");
                return false;
            }

            Log.i(TAG, "Configuration Received, new ClientId = "+data.get("CID"));
            hasVerificationCode = true;

            SharedPreferences.Editor editor = prefs.edit();

            // CID is parsed as hexadecimal, so "1A" stores 26; a missing or non-hex CID throws
            // NumberFormatException before anything is committed.
            editor.putInt("clientId", Integer.parseInt(data.get("CID"), 16));
            editor.putString("clientKey", data.get("KEY"));
            editor.putString("serverId", data.get("SID"));
            // Stored as the host address, a colon and the port, which is where the provisioning
            // request came from rather than the cached discovery server.
            editor.putString("autoDetectedServer", serverIp.getHostAddress()+":"+port);

            editor.putString("serverList", data.get("Servers"));


            editor.putInt("RegistrationCompleted", 1);
            // commit writes synchronously, so the values are persisted before true is returned to
            // the client.
            editor.commit();

            return true;
        }
    };

    private final DiscoveryClient.IServerDiscoveryListener serverDiscoveryListener = new DiscoveryClient.IServerDiscoveryListener() {

        // Only a reply that carries a verification code updates the cache; other replies are
        // logged and ignored. The timestamp records when the code arrived, and the stored IP and
        // port are what refreshVerification later targets.
        public void foundServer(InetAddress serverIp, int port, HashMap<String,String> data) {
            String code = data.get(PREF_VERIFICATION_CODE);
            Log.d(TAG, "Found Server - " + serverIp.toString() + ":" + port);

            if (code != null) {
                Log.d(TAG, "Verification Code: " + code);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(PREF_DISCOVERY_SERVER_IP, serverIp.getHostAddress());
                editor.putInt(PREF_DISCOVERY_SERVER_PORT, port);
                editor.putString(PREF_VERIFICATION_CODE, code);
                editor.putLong(PREF_VERIFICATION_TIME, System.currentTimeMillis());
                editor.commit();
            }
        }

    };

    /**
     * Sends a keep-alive to the server cached by serverDiscoveryListener and does nothing when no
     * server IP is stored; a missing port defaults to 0.
     */
    private void refreshVerification() {
        try {
            String serverIp = prefs.getString(PREF_DISCOVERY_SERVER_IP, "");
            if (serverIp.length() > 0) {
                // The stored value comes from getHostAddress, so it is a literal address; a
                // malformed value ends in the catch below and only logs.
                InetAddress ia = InetAddress.getByName(serverIp);
                discoveryClient.sendKeepAlive(ia, prefs.getInt(PREF_DISCOVERY_SERVER_PORT, 0));
            }
        } catch (UnknownHostException e) {
            Log.e(TAG, "Failed to parse IP address");
        }
    }

    private void setDiscoveryFailed(boolean failed) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_DISCOVERY_FAILED, failed);
        editor.commit();
    }

    /**
     * Does nothing while the client reports it is already started. Otherwise it clears the failed
     * flag, runs the client, and then marks failure unless a provisioning request was accepted by
     * the time start returned.
     */
    private void startDiscovery(int mode) {
        if (!discoveryClient.isStarted()) {
            hasVerificationCode = false;
            setDiscoveryFailed(false);
            discoveryClient.start(mode);
            if (!hasVerificationCode)
                setDiscoveryFailed(true);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "Handling intent: " + action);
        // These are separate if statements, but an action string can match at most one of them.
        if (action.equals(ACTION_START_DISCOVERY)) {
            startDiscovery(0);
        }

        // A restart proceeds only once the previous run is finished, and reset runs before the new
        // start. Any exception from reset or start is logged and recorded as a discovery failure.
        if (action.equals(ACTION_RESTART) && discoveryClient.isFinished()) {
            try {
                discoveryClient.reset();
                int discoveryMode = intent.getIntExtra(EXTRA_DISCOVERY_MODE, 0);
                Log.d(TAG, "Discovery Mode = " + discoveryMode);
                startDiscovery(discoveryMode);
            } catch (Exception e) {
                Log.e(TAG, "Failed to restart discovery", e);
                setDiscoveryFailed(true);
            }
        }
        if (action.equals(ACTION_REFRESH_CODE))
            refreshVerification();
    }

}
