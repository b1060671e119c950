package se.drarezo.pager.client;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

import se.drarezo.utils.logging.IBxoLog;
import se.drarezo.utils.scheduler.ISchedulerService;

/**
 * Scheduler service invoking callbacks after a timeout. Long timeouts use the AlarmManager
 * and a broadcast back to this receiver; short timeouts, or devices needing it, use a Handler
 * while holding a wake lock. Each callback returns the next timeout, or a non-positive value
 * to stop.
 */
@Singleton
public class AndroidSchedulerService extends BroadcastReceiver implements ISchedulerService,
		PagerServiceComponent {

	private static final String HEARTBEAT_CONTENT_TYPE = "vnd.bxo.pager/heartbeat";
	private static final String HEARTBEAT_INTENT_ACTION = "se.drarezo.pager.HEARTBEAT";
	private static final Uri HEARTBEAT_CONTENT_URI = Uri.parse("content://se.drarezo.pager/heartbeat");

	/**
	 * Next alarm ID
	 */
	private static int sNextId = 0;

	/**
	 * Tag for logging
	 */
	private static final String TAG = "PagerHeartbeat";

	/**
	 * Alarm that uses the alarm manager for enqueuing signals to this service.
	 */
	static class Alarm {

		/**
		 * reference to the signal callback
		 */
		public ISchedulerService.Callback mCallback;

		/**
		 * sender object
		 */
		public PendingIntent mAlarmSender;

        public Runnable callbackRunnable;
		
		public boolean isAsync;
	}
	
	private ExecutorService threadPool;

	
	private PowerManager.WakeLock mWakeLock;
	private boolean isDestroyed = false;
	private boolean isUsingWakelock = false;

	/**
	 * context used by the class.
	 */
	private final Application mContext;

	/**
	 * the instance of the android alarm manager.
	 */
	private final AlarmManager mAlarmManager;

	/**
	 * Alarms keyed by their ID.
     * SparseArray is using less memory than a Map on Android
	 */
	private SparseArray<Alarm> mAlarms = new SparseArray<>();

	private final PowerManager powerManager;

    private final Handler handler;
	
	/**
	 * Sets up the service; on Samsung devices the wake lock based scheduling is always used.
	 */
	@Inject public AndroidSchedulerService(Application context, AlarmManager alarmManager, PowerManager powerManager, IBxoLog bxoLog) {
		this.mContext = context;
		this.mAlarmManager = alarmManager;
		this.powerManager = powerManager;
        this.handler = new Handler();

		// On this brand every timeout takes the Handler and wake lock path instead of
		// AlarmManager.
		if (Build.BRAND.equalsIgnoreCase("samsung")) {
			isUsingWakelock = true;
			bxoLog.log(4, TAG, "Using constant wakelock for this type of device.");
		}
	}

	@Override
	public void initialize() {
		isDestroyed = false;// ensure that we are able to allocate new requests
		// The pool used by every async callback is created here, so initialize() must run before
		// any alarm fires.
		threadPool = Executors.newFixedThreadPool(3);
	}
	
	/**
	 * internal method starting a new heartbeat signal from this service. The signal will be
	 * enqueued until the above requested timeout expires. The heartbeat will be repeated until this
	 * service is stopped, or the callback returns a non-positive timeout.
	 * 
	 * @param callback
	 *            the caller of this signal. Is used to identify the alarm.
	 * @param timeout
	 *            the timeout in milliseconds until the first heartbeat.
	 * @param async
	 *            whether the callback is invoked on the thread pool
	 */
	private synchronized void startHeartbeat(Callback callback, long timeout, boolean async) {
		// After destroy() new schedules are dropped until initialize() clears the flag.
		if (isDestroyed) {
			Log.e(TAG, "DESTROYED: can't accept new tasks");
			return; // is cancelled, can't start new tasks
		}
		
		// Scheduling a callback that is already known reuses its alarm. Only its async flag and
		// timeout are replaced.
		Alarm alarm = findAlarm(callback);
		if (alarm == null) {
			alarm = new Alarm();
			int id = nextId();
			alarm.mCallback = callback;
			// Each alarm gets its own id in the data URI. Intents differing only in data stay
			// distinct PendingIntents even though all use request code 0.
			Uri uri = ContentUris.withAppendedId(HEARTBEAT_CONTENT_URI, id);
			Intent intent = new Intent(HEARTBEAT_INTENT_ACTION).setDataAndType(uri,
					HEARTBEAT_CONTENT_TYPE);
			alarm.mAlarmSender = PendingIntent.getBroadcast(mContext, 0, intent, 0);

			
			// The receiver is registered when the first alarm is added. cancelAlarm unregisters it
			// when the last one is removed, so these two must stay paired.
			if (mAlarms.size() == 0) {
				mContext.registerReceiver(this, IntentFilter.create(HEARTBEAT_INTENT_ACTION,
						HEARTBEAT_CONTENT_TYPE));
			}

			mAlarms.append(id, alarm);
		}
		alarm.isAsync = async;
		setAlarm(alarm, timeout);
	}

	@Override
	public void schedule(Callback callback, long timeout) {
		startHeartbeat(callback, timeout, false);
	}
	
	@Override
	public void scheduleAsync(Callback callback, long timeout) {
		startHeartbeat(callback, timeout, true);
	}

	@Override
	synchronized public void unschedule(Callback callback) {
		Alarm alarm = findAlarm(callback);
		if (alarm != null) {
			cancelAlarm(alarm);
		}
	}

	synchronized public void stopAll() {
		// cancelAlarm removes the entry, so iterate from the end
		for (int i = mAlarms.size() - 1; i >= 0; i--) {
			cancelAlarm(mAlarms.valueAt(i));
		}
	}

	/**
	 * destroys this class, cancelling all scheduled alarms.
	 */
	@Override
	public void destroy() {
		Log.d(TAG, "Destroying");
		stopAll();
		isDestroyed = true;
		if (threadPool != null) threadPool.shutdown(); // null if initialize() never ran
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (isDestroyed) {
			Log.e(TAG, "Received callback even though service has been destroyed");
			return;
		}
		
		if (mWakeLock == null) {
			mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Pager:PagerHeartbeat");
		}
		// The lock is held for the whole receive. For async alarms it is released once the task is
		// submitted, before the callback runs.
		mWakeLock.acquire();
		try {
			// The id is parsed from the data URI. An unknown id, such as an alarm cancelled
			// meanwhile, is ignored.
			final Alarm alarm = getAlarm((int) ContentUris.parseId(intent.getData()));
			if (alarm == null) {
				return;
			}

			final Callback callback = alarm.mCallback;
			if (alarm.isAsync) {
				invokeCallbackAsync(alarm);
			}
			else {
				// A synchronous callback runs on the thread delivering the broadcast. Its return
				// value decides whether the alarm repeats.
				long timeout = callback.schedulerCallback();
				rescheduleAlarm(alarm, timeout);
			}

		}
		finally {
			mWakeLock.release();
		}
	}
	
	private void invokeCallbackAsync(final Alarm alarm) {
		final Callback callback = alarm.mCallback;
		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				// The thread is named after the running callback, then renamed for each stage, so
				// thread dumps show what the pool is doing.
				Thread.currentThread().setName(callback.getTag());
				long timeout = callback.schedulerCallback();
				Thread.currentThread().setName("rescheduleAlarm");
				rescheduleAlarm(alarm, timeout);
				Thread.currentThread().setName("Heartbeat ThreadPool Unused");
			}
		});
	}

	synchronized private Alarm getAlarm(int id) {
		return mAlarms.get(id);
	}
	
	synchronized private void rescheduleAlarm(Alarm alarm, long timeout) {
		if (mAlarms.indexOfValue(alarm) < 0) {
			return; // no longer tracked
		}
		// A non-positive timeout removes the alarm, and possibly the receiver registration.
		if (timeout <= 0) { // this will terminate the alarm
			cancelAlarm(alarm);
		}
		else {
			setAlarm(alarm, timeout);
		}
	}

	/**
	 * Callbacks are matched by identity, not equals(). All callers hold this object's lock.
	 */
	private Alarm findAlarm(Callback callback) {
		for(int i = 0; i < mAlarms.size(); i++) {
			Alarm alarm = mAlarms.valueAt(i);
			if (alarm.mCallback == callback) {
				return alarm;
			}
		}
		
		return null;
	}

	private void setAlarm(final Alarm alarm, long timeout) {
		// Timeouts under 10000 ms, or any timeout when isUsingWakelock is set, use the Handler
		// while holding the wake lock. For example, 5000 goes to the Handler, and 60000 goes to
		// AlarmManager unless the device is Samsung.
		if (timeout < 10000 || isUsingWakelock) {
			mAlarmManager.cancel(alarm.mAlarmSender);
			if (mWakeLock == null) {
				mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Pager:PagerHeartbeat");
			}
			mWakeLock.acquire();
			
			if (alarm.callbackRunnable != null) {
				handler.removeCallbacks(alarm.callbackRunnable);
				mWakeLock.release();
			}

			alarm.callbackRunnable = new Runnable() {
				
				@Override
				public void run() {
					synchronized (AndroidSchedulerService.this) {
						if (alarm.callbackRunnable != this) {
							return;
						}
						alarm.callbackRunnable = null;
					}
					try {
						invokeCallbackAsync(alarm);
					}
					finally {
						mWakeLock.release();
					}
				}
			};
			handler.postDelayed(alarm.callbackRunnable, timeout);

		} else {
			if (alarm.callbackRunnable != null) {
				handler.removeCallbacks(alarm.callbackRunnable);
				alarm.callbackRunnable = null;
				mWakeLock.release();
			}
			// The base is elapsedRealtime to match ELAPSED_REALTIME_WAKEUP. For example, now
			// 100000 plus timeout 60000 gives 160000.
			final long when = SystemClock.elapsedRealtime() + timeout;
			// From M, setExactAndAllowWhileIdle lets the alarm fire during Doze. From KitKat,
			// plain set() may be delivered inexactly, so setExact is used.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, when, alarm.mAlarmSender);
			}
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, when, alarm.mAlarmSender);
			} else {
				mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, when, alarm.mAlarmSender);
			}
		}
	}

	/**
	 * Cancel a particular alarm
	 */
	private void cancelAlarm(Alarm alarm) {
		// Both the AlarmManager and Handler paths are cleared, since an alarm may have moved
		// between them as timeouts changed.
		mAlarmManager.cancel(alarm.mAlarmSender);
		if (alarm.callbackRunnable != null) {
			handler.removeCallbacks(alarm.callbackRunnable);
			alarm.callbackRunnable = null;
			mWakeLock.release();
		}
		
		int index = mAlarms.indexOfValue(alarm);
		if (index >= 0) {
			mAlarms.delete(mAlarms.keyAt(index));
		}
		
		if (mAlarms.size() == 0) {
			mContext.unregisterReceiver(this);
			Log.d(TAG, "Unregistered the BroadcastReceiver");
		}
	}

	/**
	 * @return the next alarm ID
	 */
	private static synchronized int nextId() {
		// Post-increment: the first id is 0. The counter is static, so ids are never reused while
		// the process lives.
		return AndroidSchedulerService.sNextId++;
	}
}
