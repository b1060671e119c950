/*
 * Reacts to system connectivity broadcasts once started. When a broadcast says no connectivity is
 * left, it asks ConnectivityEnabler to turn WiFi back on if the preferences allow it; otherwise it
 * logs the active network and asks the current FlexClient, if there is one, to make sure it is
 * connected. start registers the receiver and stop unregisters it, so the two calls come in pairs.
 */
package se.drarezo.pager.connectivity;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

import se.drarezo.flexudp.FlexClient;
import se.drarezo.pager.client.FlexClientProvider;
import se.drarezo.pager.client.IStartable;
import se.drarezo.utils.logging.IBxoLog;

/**
 * Monitors phone connectivity changes: tries to restore connectivity when it's lost, and otherwise makes sure the
 * client is connected.
 */
@Singleton
public class ConnectivityWatcherService implements IStartable {
	private static final String TAG = "ConnectivityWatcher";

	private final Application context;
	private final FlexClientProvider flexClientProvider;
	private final ConnectivityManager connectivityManager;
	private final ConnectivityEnabler connectivityEnabler;
	private final IBxoLog bxoLog;

	@Inject
	public ConnectivityWatcherService(
		Application context,
		FlexClientProvider flexClientProvider,
        ConnectivityManager connectivityManager,
        ConnectivityEnabler connectivityEnabler,
        IBxoLog bxoLog) {
		this.context = context;
		this.flexClientProvider = flexClientProvider;
		this.connectivityManager = connectivityManager;
        this.connectivityEnabler = connectivityEnabler;
        this.bxoLog = bxoLog;
	}

	@Override
	public void start() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		// Registered on the Application context, so the receiver stays active until stop, whatever
		// the state of any activity.
		this.context.registerReceiver(this.receiver, filter);
	}

	@Override
	public void stop() {
		this.context.unregisterReceiver(this.receiver);
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override public void onReceive(final Context context, final Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// Failover flag and reason are read only for the log line below; neither affects
				// what is done.
				final boolean isFailover = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_IS_FAILOVER, false
				);

				final boolean hasNoConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false
				);

				final String reason = intent.getStringExtra(
					ConnectivityManager.EXTRA_REASON
				);

				bxoLog.log(Log.DEBUG, TAG, "Connectivity changed. isFailOver=" + isFailover +
					", hasNoConnectivity=" + hasNoConnectivity +
					", reason='" + reason + "'");

				// The no-connectivity extra defaults to false, so a broadcast without it takes the
				// connected branch.
				if (hasNoConnectivity) {
					bxoLog.log(Log.INFO, TAG, "Phone has lost all connectivity");
                    connectivityEnabler.ensureConnectivity();
				} else {
					// The active network info can be null; then only the logging is skipped and
					// the client check below still runs.
					NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
					if (activeNetworkInfo != null) {
						bxoLog.log(Log.DEBUG, TAG, "Current network type is " + activeNetworkInfo.getTypeName() + " subtype " + activeNetworkInfo.getSubtypeName());
						bxoLog.log(Log.DEBUG, TAG, "State = " + activeNetworkInfo.getState().toString() + ", DetailedState=" + activeNetworkInfo.getDetailedState().toString());
					}

					FlexClient client = 
						ConnectivityWatcherService.this.flexClientProvider.getClient();
					// The provider may return no client; in that case the broadcast causes nothing
					// beyond logging.
					if (client != null) {
						client.ensureConnected();
					}
				}
			}
		}
	};
}
