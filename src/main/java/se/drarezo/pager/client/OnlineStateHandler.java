/*
 * Takes FlexClient status callbacks and looks each status code up in a table that gives a display
 * code, text, log level and online flag. The code and server go into the shared PagerState and
 * then to the UI. Every status that is not online arms a single watchdog in the scheduler using
 * the configured timeout. Connected disarms the watchdog and clears the disconnect alarm. When the
 * watchdog fires, ConnectionWarningHandler logs and shows the local disconnect alarm.
 */
package se.drarezo.pager.client;

import android.content.SharedPreferences;

import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import se.drarezo.flexudp.FlexUdpClientStatus;
import se.drarezo.flexudp.IFlexClientStatusCallback;
import se.drarezo.utils.logging.IBxoLog;
import se.drarezo.utils.scheduler.ISchedulerService;

/**
 * Synchronizes pager state with application network connectivity state.
 */
@Singleton
public class OnlineStateHandler implements IFlexClientStatusCallback {

    private final String TAG = "OnlineStateHandler";

    /**
     * Keyed by FlexUdpClientStatus codes. The constructor fills it, and statusChanged only reads
     * it.
     */
    private HashMap<Integer, StatusInfo> statusMap;

    private PagerStateProvider pagerStateProvider;

    private UserInterfaceUpdater uiUpdater;

    private ISchedulerService heartbeatService;

    private SharedPreferences prefs;

    private IBxoLog bxoLog;

    /**
     * True from setTimer until clearTimer. Because of this flag, a run of offline statuses
     * schedules the handler only once, and the countdown starts at the first offline status.
     */
    private boolean isTimerSet;

    private DisconnectedAlarmService disconnectedAlarmService;

    private ConnectionWarningHandler connectionWarningHandler;

    /**
     * Mutable table entry whose setters return this, so each map entry is built in one chained
     * expression. online defaults to false.
     */
    class StatusInfo {

        private int onlineStatus;

        private String statusText;

        private int loggingSeverity;

        private boolean online;

        public int getOnlineStatus() {
            return onlineStatus;
        }

        public StatusInfo setOnlineStatus(int onlineStatus) {
            this.onlineStatus = onlineStatus;
            return this;
        }

        public String getStatusText() {
            return statusText;
        }

        public StatusInfo setStatusText(String statusText) {
            this.statusText = statusText;
            return this;
        }

        public int getLoggingSeverity() {
            return loggingSeverity;
        }

        public StatusInfo setLoggingSeverity(int loggingSeverity) {
            this.loggingSeverity = loggingSeverity;
            return this;
        }

        public boolean isOnline() {
            return online;
        }

        public StatusInfo setOnline(boolean online) {
            this.online = online;
            return this;
        }
    }

    @Inject
    public OnlineStateHandler(PagerStateProvider pagerStateProvider,
                              UserInterfaceUpdater uiUpdater,
                              ISchedulerService heartbeatService,
                              DisconnectedAlarmService disconnectedAlarmService,
                              SharedPreferences prefs,
                              IBxoLog bxoLog) {
        statusMap = new HashMap<>();

        this.pagerStateProvider = pagerStateProvider;
        this.uiUpdater = uiUpdater;
        this.heartbeatService = heartbeatService;
        this.prefs = prefs;
        this.bxoLog = bxoLog;
        this.disconnectedAlarmService = disconnectedAlarmService;

        // One instance is kept so that unschedule gets the same object that schedule received.
        connectionWarningHandler = new ConnectionWarningHandler();

        // Connected is the only entry marked online; every other known code, and every unknown one,
        // starts the offline timer.
        statusMap.put(FlexUdpClientStatus.Connected,
                new StatusInfo().setLoggingSeverity(2)
                                .setOnlineStatus(3)
                                .setStatusText("CONNECTED")
                                .setOnline(true));
        statusMap.put(FlexUdpClientStatus.Connecting,
                new StatusInfo().setLoggingSeverity(2)
                                .setOnlineStatus(2)
                                .setStatusText("CONNECTING"));
        // Error, Fatal and Exception share display code 1 and differ only in text and log level
        // (5, 6 and 5).
        statusMap.put(FlexUdpClientStatus.Error,
                new StatusInfo().setLoggingSeverity(5)
                                .setOnlineStatus(1)
                                .setStatusText("ERROR"));
        statusMap.put(FlexUdpClientStatus.Fatal,
                new StatusInfo().setLoggingSeverity(6)
                                .setOnlineStatus(1)
                                .setStatusText("FATAL ERROR"));
        statusMap.put(FlexUdpClientStatus.Exception,
                new StatusInfo().setLoggingSeverity(5)
                                .setOnlineStatus(1)
                                .setStatusText("EXCEPTION"));
        statusMap.put(FlexUdpClientStatus.Reconnect,
                new StatusInfo().setLoggingSeverity(3)
                                .setOnlineStatus(4)
                                .setStatusText("RECONNECT"));
        statusMap.put(FlexUdpClientStatus.CheckingConnectivity,
                new StatusInfo().setLoggingSeverity(3)
                                .setOnlineStatus(5)
                                .setStatusText("CHECKING"));
    }

    @Override
    public void statusChanged(int status, String server) {
        PagerState pagerState = pagerStateProvider.getPagerState();
        // The server is stored for every status, unknown codes included, before the code is looked
        // up.
        pagerState.setOnlineServer(server);

        StatusInfo info = statusMap.get(status);
        String statusText;
        int logLevel;

        // An unmapped code such as 99 gives the text "UNKNOWN-99", log level 4 and display code 0,
        // and arms the timer like any offline status.
        if (info == null) {
            statusText = "UNKNOWN-" + status;
            logLevel = 4;
            pagerState.setOnlineStatus(0);
            setTimer();
        } else {
            statusText = info.getStatusText();
            pagerState.setOnlineStatus(info.getOnlineStatus());
            logLevel = info.getLoggingSeverity();

            // Only the Connected entry has online set, so only that status disarms the watchdog
            // and clears the alarm.
            if (info.isOnline()) {
                clearTimer();
                disconnectedAlarmService.clearAlarm();
            } else {
                setTimer();
            }
        }

        bxoLog.log(logLevel, TAG, "FlexClient status changed to: " + statusText);
        // The status and server are read back while holding the PagerState monitor and then passed
        // to the UI together.
        synchronized (pagerState) {
            uiUpdater.reportOnlineStatus(pagerState.getOnlineStatus(), pagerState.getOnlineServer());
        }
    }

    @Override
    public void connectionFailed() {

    }

    private void setTimer() {
        if (!isTimerSet) {
            // The preference is multiplied by 1000, so the default of 90 is scheduled as 90000.
            heartbeatService.schedule(connectionWarningHandler, prefs.getInt("connectivityAlarmTimeOut", 90) * 1000);
            isTimerSet = true;
        }
    }

    private void clearTimer() {
        if (isTimerSet) {
            heartbeatService.unschedule(connectionWarningHandler);
            isTimerSet = false;
        }
    }

    /**
     * Scheduler callback that runs once the offline deadline passes. As an inner class it uses the
     * outer bxoLog and disconnectedAlarmService.
     */
    class ConnectionWarningHandler implements ISchedulerService.Callback {

        @Override
        public String getTag() {
            return "ConnectionWarningHandler";
        }

        @Override
        public long schedulerCallback() {
            bxoLog.log(5, TAG, "Pager has been offline for too long - activating local alarm");
            disconnectedAlarmService.showAlarm();
            return 0;
        }
    }
}
