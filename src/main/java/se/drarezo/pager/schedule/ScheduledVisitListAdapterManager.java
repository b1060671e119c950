/*
 * Keeps the list behind one ScheduledVisitListAdapter in step with the ScheduleStore. create must
 * run first: it registers as a store listener, builds an ActionSchedule from the store's actions
 * and wraps that schedule's visit list in a new adapter. onDataChanged rebuilds the schedule and
 * copies the new visits into that same list on the owner activity's UI thread, and destroy drops
 * the adapter and unregisters. The shared current-time object handed to every row is refreshed
 * through updateTime.
 */
package se.drarezo.pager.schedule;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.List;

/**
 * Holds the schedule data behind a {@link ScheduledVisitListAdapter} and
 * refreshes it when the {@link ScheduleStore} reports a change.
 */
public class ScheduledVisitListAdapterManager implements DataChangeListener
{
	private final static String TAG = "ScheduledVisitManager";
	
	private ScheduledVisitListAdapter adapter;
	private List<ScheduledBlock> visits;
	private ActionSchedule schedule;
	private ScheduleStore scheduleStore;
	private ScheduleViewCurrentTime currentTime = new ScheduleViewCurrentTime();
	private Context context;
	private Activity ownerActivity;
	
	public ScheduledVisitListAdapterManager(Context context, ScheduleStore scheduleStore) {
		// The adapter and its style are built from the application context, not from the activity
		// passed to create.
		this.context = context.getApplicationContext();
		this.scheduleStore = scheduleStore;
	}
	
	public void updateTime() {
		currentTime.update();
	}
	
	/**
	 * Each call replaces the schedule, list and adapter, and registers this listener again with
	 * the store.
	 */
	public synchronized ScheduledVisitListAdapter create(Activity activity)
	{
		ownerActivity = activity;
		scheduleStore.addListener(this);		
		schedule = loadFromDatabase();
		visits = schedule.getVisits();
		adapter = new ScheduledVisitListAdapter(context, 0, visits, currentTime);
		
		Log.d(TAG, "New adapter created");
		return adapter;
	}
	
	public synchronized ActionSchedule getSchedule()
	{
		return schedule;
	}

	public synchronized void destroy()
	{
		Log.d(TAG, "Adapter destroyed");
		adapter = null;
		scheduleStore.removeListener(this);
	}

	@Override
	public synchronized void onDataChanged() {
		Log.d(TAG, "Data changed");
		
		// A change reported before create or after destroy is ignored.
		if (adapter == null)
		{
			Log.w(TAG, "Adapter is null");
			return;
		}
		
		// The store is read on the calling thread; only the list copy and the notify run on the UI
		// thread.
		final List<ScheduledBlock> newVisits = loadFromDatabase().getVisits();
		// Captured into finals so the runnable works on the list and adapter current at this
		// moment, even if create replaces the fields before it runs.
		final List<ScheduledBlock> currentVisits = visits;
		
		final ScheduledVisitListAdapter currentAdapter = adapter;
		// The list refill and notifyDataSetChanged must run on the UI thread, and onDataChanged
		// may come from another thread.
		ownerActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The list is refilled in place instead of replaced because the adapter holds this
				// exact list object.
				currentVisits.clear();
				for (ScheduledBlock b : newVisits) {
					currentVisits.add(b);
				}
				currentAdapter.notifyDataSetChanged();				
			}
		});
	}
	
	/**
	 * Builds a fresh ActionSchedule on every call by feeding each action from the store into a
	 * builder.
	 */
	private ActionSchedule loadFromDatabase()
	{
		ActionSchedule.Builder builder = new ActionSchedule.Builder();
		
		for (ScheduledAction a : scheduleStore.getActions())
			builder.addAction(a);
		
		return builder.build();
	}
}
