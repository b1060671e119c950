/*
 * Runs the pager as a long-lived Android service. When the client is provisioned, it starts the
 * heartbeat scheduler, the flex client, its callback configurator, a background handler thread and
 * the registered startables, then goes foreground with a running notification. Start intents
 * either trigger startup or discovery directly or are forwarded as extras bundles to the handler
 * thread, which reads a "command" extra and turns menu actions into messages sent through the flex
 * client. onDestroy tears the same pieces down, and the handler holds the service only weakly, so
 * a queued message cannot keep the service alive.
 */
package se.drarezo.pager.client;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;

import javax.inject.Inject;

import se.drarezo.flexudp.FlexClient;
import se.drarezo.flexudp.messages.AlarmMessage;
import se.drarezo.flexudp.messages.RouteMessage;
import se.drarezo.flexudp.messages.RpcCallMessage;
import se.drarezo.flexudp.messages.SmsRelayMessage;
import se.drarezo.flexudp.messages.UserMessage;
import se.drarezo.pager.PagerApplication;
import se.drarezo.pager.R;
import se.drarezo.pager.connectivity.ConnectivityEnabler;
import se.drarezo.pager.notifier.EventNotifier;
import se.drarezo.pager.provisioning.RegistrationActivity;
import se.drarezo.pager.provisioning.RegistrationService;
import se.drarezo.utils.logging.IBxoLog;
import se.drarezo.utils.scheduler.ISchedulerService;

public class PagerService extends Service {

    public static final String ACTION_START_UP = "se.drarezo.pager.client.PagerService.ACTION_START_UP";

    public static final String ACTION_PERFORM_DISCOVERY = "se.drarezo.pager.client.PagerService.ACTION_PERFORM_DISCOVERY";
    public static final String SHOW_TEXT_MESSAGE = "se.drarezo.pager.client.PagerService.SHOW_TEXT_MESSAGE";
    public static final String UPDATE_DISPLAY_ITEMS = "se.drarezo.pager.client.PagerService.UPDATE_DISPLAY_ITEMS";

    public static final String UPDATE_STATUS_TEXT = "se.drarezo.pager.client.PagerService.UPDATE_STATUS_TEXT";

    public static final String UPDATE_ONLINE_STATUS = "se.drarezo.pager.client.PagerService.UPDATE_ONLINE_STATUS";

    public static final String ACTION_RPC_REPLY = "se.drarezo.pager.client.PagerService.RPC_REPLY";
    public static final String UPDATE_GLOBAL_SETTINGS = "se.drarezo.pager.client.PagerService.UPDATE_GLOBAL_SETTINGS";
    /**
     * Values of the "command" extra that the handler dispatches on. Any other value, including the
     * 0 read when the extra is missing, falls to the unknown-command branch.
     */
    public static final int BACKGROUND_START = 7763591;

    public static final int SEND_FULL_UPDATE = 7763592;

    public static final int MENU_COMMAND = 7763593;

    private static final String TAG = "PagerService";
    @Inject
    protected ISchedulerService heartbeatService;
    @Inject
    protected EventNotifier notifier;
    @Inject
    protected FlexClientProvider flexClientProvider;
    @Inject
    protected PagerStateProvider pagerStateProvider;
    @Inject
    protected SharedPreferences prefs;
    @Inject
    protected ConnectivityEnabler connectivityEnabler;
    @Inject
    protected Set<IStartable> registeredStartables;

    @Inject
    protected NotificationBarHandler notificationBarHandler;

    @Inject
    protected PowerManager powerManager;
    @Inject
    protected PagerBroadcaster broadcaster;
    @Inject
    protected UserInterfaceUpdater userInterfaceUpdater;
    @Inject
    protected IBxoLog bxoLog;
    @Inject
    protected FlexClientConfigurator flexClientCallbackConfigurator;

    @Inject
    protected FlexClientProvider clientProvider;

    /**
     * All three stay null until startUp runs. onStartCommand treats a null mServiceHandler as "not
     * started yet", and onDestroy skips quitting a null looper.
     */
    private HandlerThread thread;
    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;

    /**
     * Holds the startables this instance actually started: the injected set plus
     * pagerStateProvider. This lets onDestroy stop exactly what startUp started, and the list
     * stays empty when startup never ran.
     */
    private ArrayList<IStartable> startables = new ArrayList<IStartable>();


    @Override
    public void onCreate() {
        ((PagerApplication) getApplication()).component().inject(this); //add ourselves in the object graph
        super.onCreate();
        // Startup happens here only when the client is already provisioned; otherwise it waits for
        // an ACTION_START_UP intent. Connectivity is ensured in either case.
        if (flexClientProvider.isProvisioned()) {
            startUp();
        }
        connectivityEnabler.ensureConnectivity();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so other components reach the service only through start
        // intents.
        return null;
    }

    @Override
    public void onDestroy() {
        // Teardown calls stop or destroy on the client, heartbeat, notifier and configurator
        // whether or not startUp ran. Only the looper is guarded, because it is null until
        // startUp.
        Log.i(TAG, "Shutting down");
        stopForeground(true);
        flexClientProvider.stop();
        heartbeatService.destroy();
        if (mServiceLooper != null) { //null if startUp never ran
            mServiceLooper.quit();
        }
        notificationBarHandler.clearNotification();
        notifier.shutDown();
        // Stopping pagerStateProvider here, as one of the startables, writes its state back to
        // preferences.
        for (IStartable s : startables) {
            s.stop();
        }
        flexClientCallbackConfigurator.stop();
        super.onDestroy();
    }

    /**
     * Starts the heartbeat, the client and the configurator before the handler exists, so commands
     * forwarded once the handler is set already have a started client to send through.
     * onStartCommand calls this only while mServiceHandler is null, and onCreate calls it only
     * when provisioned.
     */
    private void startUp() {
        heartbeatService.initialize();
        flexClientProvider.start();
        flexClientCallbackConfigurator.start();

        // Start up the thread running the service.  Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.
        thread = new HandlerThread("PagerService_Handler",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        // Get the HandlerThread's Looper and use it for our Handler
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper, new WeakReference<>(this));
        // pagerStateProvider is appended after the injected set, so it starts after all of the
        // set's members; the order among those members follows the set's iteration order.
        startables.addAll(registeredStartables);
        startables.add(pagerStateProvider);
        for (IStartable s : startables) {
            s.start();
        }

        // The string resource id doubles as the foreground notification id, which startForeground
        // requires to be non-zero.
        startForeground(R.string.running_notification_text, notificationBarHandler.createRunningNotification());
    }

    /**
     * Starts RegistrationService with the discovery action, then opens RegistrationActivity. The
     * new-task flag is required because a service has no task of its own to launch an activity
     * into.
     */
    private void performDiscovery() {
        Intent intent;
        intent = new Intent("se.drarezo.pager.provisioning.ACTION_START_DISCOVERY");
        intent.setClass(this, RegistrationService.class);
        startService(intent);

        //launch the registration activity
        intent = new Intent(this, RegistrationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android passes a null intent when it recreates a sticky service, so there is nothing to
        // forward and the service simply stays sticky.
        if (intent == null) {
            Log.d(TAG, "Intent was null");
            return START_STICKY;
        }
        String action = intent.getAction();
        if (action != null) {
            Log.i(TAG, "Pager Service handling intent action " + action);

            //special handling for startup action
            if (action.equals(ACTION_START_UP)) {
                // Repeated start-up intents are ignored once the handler exists, which prevents a
                // second thread or a second start of the startables.
                if (mServiceHandler == null) {
                    startUp();
                }
                return START_STICKY;
            } else if (action.equals(ACTION_PERFORM_DISCOVERY)) {
                performDiscovery();
                return START_STICKY;
            }
        } else {
            Log.d(TAG, "Action was null");
        }
        Log.i(TAG, "Received start id " + startId + ": " + intent);
        // Every other intent, including one without an action, is forwarded to the handler thread
        // with its extras as the payload, but only after startUp; before that it is dropped. The
        // start id and flags ride along in arg1 and arg2, but handleMessage does not read them.
        if (mServiceHandler != null) {
            Message msg = mServiceHandler.obtainMessage();
            msg.arg1 = startId;
            msg.arg2 = flags;
            msg.obj = intent.getExtras();
            mServiceHandler.sendMessage(msg);
        }
        return START_STICKY;
    }

    /**
     * Runs on the background looper, so client sends do not block the main thread. It holds the
     * service through a weak reference and returns early once the service has been collected.
     */
    private static final class ServiceHandler extends Handler {
        private WeakReference<PagerService> ref;

        public ServiceHandler(Looper looper, WeakReference<PagerService> ref) {
            super(looper);
            this.ref = ref;
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle extras = (Bundle) msg.obj;
            PagerService pagerService = ref.get();
            if (pagerService == null) {
                return;
            }
            // The client is fetched once per message and shared by all menu branches below.
            FlexClient client = pagerService.clientProvider.getClient();

            // For example, a command of 7763592 (SEND_FULL_UPDATE) resends the full UI state,
            // while a bundle without "command" reads as 0 and is logged as unknown.
            int command = extras.getInt("command");
            if (command == SEND_FULL_UPDATE) {
                pagerService.userInterfaceUpdater.sendFullUpdate();
                Log.d(TAG, "Done sending UI updates");
            } else if (command == MENU_COMMAND) {
                Log.w(TAG, "Menu command");
                // The menu actions are matched by independent ifs on distinct strings, so at most
                // one branch runs, and an unrecognised menuCommand does nothing.
                String menuCommand = extras.getString("menuCommand");

                // RPC calls are sent without an isOnline check, whereas alarm, role, login and
                // logout messages are silently dropped while offline.
                if ("RPC".equals(menuCommand)) {
                    int serverClientId = extras.getInt("serverClientId");
                    String method = extras.getString("method");
                    String serverContext = extras.getString("serverContext");
                    String callId = extras.getString("callId");
                    client.sendMessage(new RpcCallMessage(serverClientId, method, serverContext, callId), null);
                }
                if ("ALARM".equals(menuCommand)) {

                    String alarmId = extras.getString("alarmId");
                    String alarmType = extras.getString("alarmType");
                    int displayItemId = extras.getInt("displayItemId", 0);
                    AlarmMessage alarmMessage = new AlarmMessage(alarmId, alarmType, displayItemId);

                    if (client.isOnline()) {
                        client.sendMessage(alarmMessage, null);
                    }
                }

                if ("ROLE".equals(menuCommand)) {
                    String[] selectedRoles = extras.getStringArray("selectedRoles");
                    UserMessage roleMessage = new UserMessage(selectedRoles);
                    if (client.isOnline()) {
                        client.sendMessage(roleMessage, null);
                    }
                }

                if ("LOGIN".equals(menuCommand)) {

                    // The login-requested broadcast goes out before the online check, so listeners
                    // hear about the attempt even when the credentials are never sent.
                    pagerService.broadcaster.broadcastPagerRequestingLogin();
                    String user = extras.getString("user");
                    String password = extras.getString("password");

                    UserMessage userMessage = new UserMessage(user, password);
                    if (client.isOnline()) {
                        client.sendMessage(userMessage, null);
                    }
                }

                if ("LOGOUT".equals(menuCommand)) {

                    pagerService.broadcaster.broadcastPagerRequestingLogout();
                    // Logout is expressed as a user message with an empty user and an empty
                    // password.
                    UserMessage userMessage = new UserMessage("", "");

                    if (client.isOnline()) {
                        client.sendMessage(userMessage, null);
                    }
                }
                // Builds the same RpcCallMessage from the same extras as the RPC branch, and also
                // sends it without an online check.
                if ("TIMETRACKING".equals(menuCommand)) {
                    int serverClientId = extras.getInt("serverClientId");
                    String method = extras.getString("method");
                    String serverContext = extras.getString("serverContext");
                    String callId = extras.getString("callId");
                    client.sendMessage(new RpcCallMessage(serverClientId, method, serverContext, callId), null);
                }
                if ("SMSRELAY".equals(menuCommand)) {
                    int serverClientId = extras.getInt("serverClientId");
                    String remoteTerminal = extras.getString("remoteTerminal");
                    String messageText = extras.getString("messageText");
                    // The SMS relay message is wrapped in a RouteMessage addressed to
                    // serverClientId and, like RPC, is sent regardless of online state.
                    client.sendMessage(new RouteMessage(serverClientId, new SmsRelayMessage(0, 0, remoteTerminal, messageText)), null);
                }
            } else {
                Log.w(TAG, "Unknown command");
            }
        }
    }
}
