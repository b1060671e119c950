/*
 * Handles queued intents on IntentService's worker thread, where only the "track" command does
 * anything. It toggles the tracked activity for the intent's alarm id and type in the schedule
 * database, then writes the alarm types of the ongoing activities the database returns, asked with
 * 10, into the default shared preferences as a comma-separated string under "ongoingActivities".
 * The database and preferences are fetched in onCreate, before any intent is handled. Intents
 * without a command, or with "sync" or any other value, are ignored.
 */
package se.drarezo.pager.schedule;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class TimeTrackingIntentService extends IntentService {
	private ScheduleDatabase database;
	private SharedPreferences prefs;
	private final static String TAG = "TimeTracking";
	
	public static final String COMMAND_TRACK = "track";
	public static final String COMMAND_SYNC = "sync";

	public static final String EXTRA_COMMAND = "command";
	public static final String EXTRA_ALARMID = "alarmId";
	public static final String EXTRA_ALARMTYPE = "alarmType";
	
	/**
	 * The name passed to IntentService names its worker thread.
	 */
	public TimeTrackingIntentService() { super(TAG); }
	
	@Override
	public void onCreate() {
		super.onCreate();
		database = ScheduleDatabase.getDatabase(getApplicationContext());
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String command = intent.getStringExtra(EXTRA_COMMAND);
		
		// A missing command ends handling quietly with nothing written.
		if (command == null)
			// We received an invalid intent.
			return;
		
		else if (COMMAND_TRACK.equals(command)) {
			String alarmId = intent.getStringExtra(EXTRA_ALARMID);
			String alarmType = intent.getStringExtra(EXTRA_ALARMTYPE);
			
			// Any failure is printed and swallowed, so the intent is dropped without retry and the
			// preferences keep their old value.
			try {
				processTracking(alarmId, alarmType);
			}
			catch (Exception ex){
				ex.printStackTrace();
				return;
			}
		}
	}

	/**
	 * Both extras are checked before the database is touched; a missing one throws.
	 */
	private void processTracking(String alarmId, String alarmType) throws Exception {
		if (alarmId == null)
			throw new Exception("EXTRA_ALARMID was null");
		if (alarmType == null)
			throw new Exception("EXTRA_ALARMTYPE was null");
		
		Log.d(TAG, "alarmType = '"+ alarmType +"', alarmId = '" + alarmId +"'");
		
		// A true result is logged as a start and false as an end; "user" and "description" are
		// passed as fixed strings.
		if (database.beginOrEndActivity(alarmId, alarmType, "user", "description"))
			Log.d(TAG, "Activity Started");
		else
			Log.d(TAG, "Activity Ended");
		
		// Store ongoing events status in prefs
		writeOngoingActivitiesToPrefs();
	}

	/**
	 * The counter keeps the separator off the first entry, so types A and B give "A, B" and no
	 * entries give an empty string. commit writes synchronously, which this worker thread allows.
	 */
	private void writeOngoingActivitiesToPrefs() {
		StringBuilder sb = new StringBuilder();
		
		int i = 0;
		for (TimeTrackingActivityEntry entry : database.getOngoingActivities(10))
		{
			Log.d(TAG, entry.toString());			
			if (i != 0)
				sb.append(", ");
			sb.append(entry.getAlarmType());
			
			i++;
		}
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("ongoingActivities", sb.toString());
		editor.commit();
	}
}
