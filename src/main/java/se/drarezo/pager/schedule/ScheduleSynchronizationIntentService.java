/*
 * Handles schedule intents one at a time on the IntentService worker thread and picks the work
 * from the intent action. A sync run sends queued reminder and action changes through
 * DefaultScheduleRpcClient. If it handled any, it rebuilds the ScheduleStore models and sets an
 * alarm that broadcasts ACTION_SEND_CHANGES to ScheduleSynchronizationReceiver a minute later, so
 * runs repeat while changes remain. Downloads go through ScheduleStore.download(), while part
 * listing and part selection call the RPC client directly. Results go back as Message replies to
 * an optional Messenger extra.
 */
package se.drarezo.pager.schedule;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;

import se.drarezo.pager.PagerApplication;

/**
 * A background service that synchronizes the local schedule database with the server. 
 * 
 * To synchronize the schedule database, send an intent with action ACTION_SEND_CHANGES
 */
public class ScheduleSynchronizationIntentService extends IntentService  
{
	private ScheduleDatabase database;
	private AlarmManager alarmManager;
	/**
	 * Created with the service instance on the main thread, so posted Runnables run there.
	 * showToast relies on this because onHandleIntent runs on the worker thread.
	 */
	private Handler handler = new Handler();
	
	private static final String TAG = "ScheduleSync";
	public static final String ACTION_SELECT_PART = "se.drarezo.pager.schedule.ACTION_SELECT_PART";
	public static final String ACTION_SEND_CHANGES = "se.drarezo.pager.schedule.ACTION_SEND_CHANGES";
	public static final String ACTION_DOWNLOAD_ACTIONS = "se.drarezo.pager.schedule.ACTION_DOWNLOAD_ACTIONS";
	public static final String ACTION_FORCE_DOWNLOAD_ACTIONS = "se.drarezo.pager.schedule.ACTION_FORCE_DOWNLOAD_ACTIONS";
	public static final String ACTION_DOWNLOAD_PARTS = "se.drarezo.pager.schedule.ACTION_DOWNLOAD_PARTS";
	
	@Inject
	protected DefaultScheduleRpcClient rpcClient;
	
	@Inject
	ScheduleStore scheduleStore;
	
	public ScheduleSynchronizationIntentService()
	{
		super(TAG);
		
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate(); 
		
		((PagerApplication)getApplication()).component().inject(this);
		
		database = ScheduleDatabase.getDatabase(this.getApplicationContext());
		alarmManager = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
		rpcClient.onCreate();
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		rpcClient.onDestroy();
	}

	/**
	 * Replies use the what extra, default 0, as Message.what. An unrecognised action does nothing.
	 */
	@Override
	protected void onHandleIntent(Intent workIntent) 
	{
		String dataString = workIntent.getAction();
		Messenger messenger = (Messenger) workIntent.getParcelableExtra("messenger");
		int replyWhat = workIntent.getIntExtra("what", 0);
		
		Log.d(TAG, "Received intent: " + dataString);
		
		if (dataString.equals(ACTION_SEND_CHANGES)) {
			uploadChanges();
		} else if (dataString.equals(ACTION_DOWNLOAD_ACTIONS)) {
			// A missing version extra gives 0, which is never above the held version, so
			// download() returns without any reply.
			int version = workIntent.getIntExtra("version", 0);
			downloadSchedule(messenger, replyWhat, version);
		} else if (dataString.equals(ACTION_FORCE_DOWNLOAD_ACTIONS)) {
			// clear() drops the held version to 0, so passing 1 makes download() see a newer
			// version and fetch every time.
			scheduleStore.clear();
			downloadSchedule(messenger, replyWhat, 1);
		} else if (dataString.equals(ACTION_DOWNLOAD_PARTS)) {
			downloadParts(messenger, replyWhat);
		} else if (dataString.equals(ACTION_SELECT_PART)) {
			int partId = workIntent.getIntExtra("partId", -1);
			selectPart(messenger, replyWhat, partId);
		}		
	}	
	
	/**
	 * Sends a reply message, if there is a reply messenger
	 */
	private void sendReplyMessage(Messenger messenger, int replyWhat, int replyArg1)
	{
		if (messenger == null) {
			return;
		}
		
		// A RemoteException, such as when the receiving side is gone, is printed and otherwise
		// ignored.
		try {
			Message msg = Message.obtain();
			msg.what = replyWhat;
			msg.arg1 = replyArg1;
			messenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}
	
	private void selectPart(Messenger messenger, int replyWhat, int partId)
	{
		DefaultScheduleRpcClient.PartSelectionResult result = rpcClient.setPart(partId);
		// arg1 is 0 on OK and -1 for any other result.
		int replyArg1 = (result == DefaultScheduleRpcClient.PartSelectionResult.OK) ? 0 : -1; 
		sendReplyMessage(messenger, replyWhat, replyArg1);
	}
	
	private void downloadSchedule(final Messenger messenger, final int replyWhat, int latestVersion)
	{
		// Taken before the request is sent. It is passed to deleteSentChanges once the reply
		// arrives and gives the elapsed time logged on success.
		final Date requestTime = new Date();
		Log.d(TAG, "Downloading schedule");
    	scheduleStore.download(latestVersion, new ScheduleStore.IScheduleDownloadCallback() {
			
			@Override
			public void onSuccess() {
				Log.d(TAG, "Actions downloaded OK (" + 
						scheduleStore.getActionsDto().getActions().length + ") in " + 
						(new Date().getTime() - requestTime.getTime()) + " ms"
				);
				
				// Here arg1 is 1 for success and 0 for failure, whereas selectPart and
				// downloadParts send 0 for success.
				sendReplyMessage(messenger, replyWhat, 1);
				
				// Reminders are reset after every reply, including one where load() kept the old
				// schedule or failed to parse.
				Intent intent = new Intent(ScheduleSynchronizationIntentService.this, ReminderGeneratorIntentService.class);
				intent.setAction("se.drarezo.pager.schedule.ACTION_RESET_REMINDERS");
				ScheduleSynchronizationIntentService.this.startService(intent);			
			}
			
			@Override
			public void onFailure() {
				Log.d(TAG, "Could not download actions");
				
				sendReplyMessage(messenger, replyWhat, 0);
			}

			@Override
			public void onDownloadCompleted() {
				ScheduleDatabase db = ScheduleDatabase.getDatabase(getApplicationContext());
				db.deleteSentChanges(requestTime);
			}
		});
	}
	
	private void downloadParts(Messenger messenger, int replyWhat)
	{
		// arg1 starts at 1 and becomes 0 only when getParts() returns an array. The bundle then
		// carries ids and names as parallel arrays, so index i describes one part.
		Message reply = Message.obtain();
		reply.what = replyWhat;
		reply.arg1 = 1;
		
		PartDto [] parts = rpcClient.getParts();
		if (parts != null) {
			String [] partNames = new String[parts.length];
			int [] partIds = new int[parts.length];
			for (int i=0; i<parts.length; i++) {
				partNames[i] = parts[i].getName();
				partIds[i] = parts[i].getId();
			}
			Bundle bundle = new Bundle();
			bundle.putIntArray("ids", partIds);
			bundle.putStringArray("names", partNames);
			reply.setData(bundle);
			reply.arg1 = 0;
		}
		
		// The RPC is made even without a messenger; only the reply is skipped.
		if (messenger == null) {
			return;
		}
		
		try {	
			messenger.send(reply);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends at most one reminder change and one action change per run, reminder first.
	 */
	private void uploadChanges() 
	{
		Log.d(TAG, "Uploading changes");
		
		// If an action change was deleted, the action store should be updated before any scheduling
		// to sync again is done
		boolean actionsWereManipulated = false;
		
		// A JSONException or InterruptedException from any RPC skips the model rebuild and the
		// next alarm, and it is only printed.
		try {
			ActionReminderChange reminderChange = getNextActionReminderChange();
			if (reminderChange != null) {
				dismissReminder(reminderChange);
				actionsWereManipulated = true;
			}
			
			ActionChange change = database.getNextActionChangeToSend();
			if (change != null) {
				actionsWereManipulated = true;
				if (change.getEventType() == ActionChange.EVENTTYPE_ASSIGNED) {
					assignAction(change);	
				} else if (change.getEventType() == ActionChange.EVENTTYPE_DEASSIGNED) {
					deassignAction(change);
				} else if (change.getEventType() == ActionChange.EVENTTYPE_STARTED) {
					beginAction(change);
				} else if (change.getEventType() == ActionChange.EVENTTYPE_FINISHED) {
					finishAction(change);
				} else {
					Log.d(TAG, "Don't know how to sync change for: " + change.getActionId() + " type: " + change.getEventType() );
					// The change is deleted unsent. The flag set above still causes a rebuild and
					// the next alarm.
					database.deleteActionChange(change.getActionChangeId());					
				}
			} else {
				Log.d(TAG, "There are no actions that can be synced");
			}
			
			// A communication fault also counts, so the queued change is retried a minute later. A
			// run with nothing queued sets no alarm, which ends the loop until ACTION_SEND_CHANGES
			// arrives again.
			if (actionsWereManipulated) {
				scheduleStore.updateModels();
				scheduleSync();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On OK the change is marked sent rather than deleted, and the server's assigned ID is stored
	 * for the decided ID. CONFLICT deletes the change and shows a toast. COMMUNICATION_FAULT
	 * leaves it queued for the next alarm.
	 */
	private void assignAction(ActionChange change) throws JSONException, InterruptedException
	{
		DefaultScheduleRpcClient.AssignActionResult result = rpcClient.assignAction(
				change.getDecidedId(), 
				change.getAssignedUser(), 
				change.getScheduledTime()
		);
		
		switch (result.getResultCode()) 
		{
			case OK:
				Log.d(TAG, "Action assigned by server" + 
						" - our ID: " + change.getActionId() + 
						" server's ID: " + result.getAssignedId()
				);
				database.markActionChangeSent(change.getActionChangeId());
				database.updateAssignedId(change.getDecidedId(), result.getAssignedId());
				break;
				
			case CONFLICT:
				Log.e(TAG, "Sync failed - conflict (won't retry)"); 
				database.deleteActionChange(change.getActionChangeId());
				showToast("Sync failed");
				break;
			case COMMUNICATION_FAULT:
				Log.d(TAG, "Sync failed - communication error (will retry)");
				break;
		}
	}
	
	/**
	 * Outcomes are handled as in assignAction, except that OK only marks the change sent.
	 */
	private void deassignAction(ActionChange change) throws JSONException, InterruptedException
	{
		DefaultScheduleRpcClient.DeassignActionResultCode result = rpcClient.deassignAction(
				change.getAssignedId(), 
				change.getAssignedUser(), 
				change.getScheduledTime()
		);
		
		switch (result) 
		{
			case OK:
				Log.d(TAG, "Assigned Action deleted by server"); 
				database.markActionChangeSent(change.getActionChangeId());
				break;
			case CONFLICT:
				Log.e(TAG, "Sync failed - conflict (won't retry)"); 
				database.deleteActionChange(change.getActionChangeId());
				showToast("Sync failed");
				break;
			case COMMUNICATION_FAULT:
				Log.d(TAG, "Sync failed - communication error (will retry)");
				break;
		}
	}
	
	/**
	 * On OK the server's start ID is stored against the decided ID, and the change is marked sent.
	 */
	private void beginAction(ActionChange change) throws JSONException, InterruptedException
	{
		DefaultScheduleRpcClient.BeginActionResult result = rpcClient.beginAction(
				change.getDecidedId(), 
				change.getAssignedId(),
				change.getAssignedUser(), 
				change.getEventTime()
		);
		
		switch (result.getResultCode()) 
		{
			case OK:
				Log.d(TAG, "Action started with ID: " + result.getActionStartId()); 
				database.markActionChangeSent(change.getActionChangeId());
				database.updateActionStartId(change.getDecidedId(), result.getActionStartId());				
				break;
			case CONFLICT:
				Log.e(TAG, "Sync failed - conflict (won't retry)"); 
				database.deleteActionChange(change.getActionChangeId());
				showToast("Sync failed");
				break;
			case COMMUNICATION_FAULT:
				Log.d(TAG, "Sync failed - communication error (will retry)");
				break;
		}
	}
	
	/**
	 * Identified by the start ID alone; OK only marks the change sent.
	 */
	private void finishAction(ActionChange change) throws JSONException, InterruptedException
	{
		DefaultScheduleRpcClient.FinishActionResultCode result = rpcClient.finishAction(
				change.getActionStartId(), 
				change.getAssignedUser(), 
				change.getEventTime()
		);
		
		switch (result) 
		{
			case OK:
				Log.d(TAG, "Action finished, ID: " + change.getActionStartId()); 
				database.markActionChangeSent(change.getActionChangeId());
				break;
			case CONFLICT:
				Log.e(TAG, "Sync failed - conflict (won't retry)"); 
				database.deleteActionChange(change.getActionChangeId());
				showToast("Sync failed");
				break;
			case COMMUNICATION_FAULT:
				Log.d(TAG, "Sync failed - communication error (will retry)");
				break;
		}
	}
	
	
	/**
	 * Unlike action changes, a reminder change is deleted outright on OK as well as on CONFLICT.
	 * Only COMMUNICATION_FAULT keeps it for a retry.
	 */
	private void dismissReminder(ActionReminderChange change) throws JSONException, InterruptedException
	{
		DefaultScheduleRpcClient.DismissReminderResultCode result = rpcClient.dismissReminder(
				change.getReminderId(), 
				change.getChangedByUser(), 
				change.getEventTime()
		);
		
		switch(result)
		{
			case OK:
				Log.d(TAG, "Reminder dismissed successfully, ID: " + change.getReminderId());
				database.deleteActionReminderChange(change.getActionReminderChangeId());
				break;
			case CONFLICT:
				Log.e(TAG, "Sync failed - conflict (won't retry)");
				database.deleteActionReminderChange(change.getActionReminderChangeId());
				showToast("Sync failed");
				break;
			case COMMUNICATION_FAULT:
				Log.d(TAG, "Sync failed - communication error (will retry)");
				break;
		}
		
	}
	
	private ActionReminderChange getNextActionReminderChange()
	{
		// Takes the first entry of the returned list, or null when it is empty.
		List<ActionReminderChange> changes = database.getActionReminderChanges(1); 
		if (changes.size() == 0) {
			return null;
		}
		return changes.get(0);
	}
	
	/**
	 * Schedule next synchronization
	 */
	private void scheduleSync()
	{
		Log.d(TAG, "Scheduling wakeup");
		Intent intent = new Intent(this, ScheduleSynchronizationReceiver.class);
		intent.setAction(ScheduleSynchronizationIntentService.ACTION_SEND_CHANGES);
		// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent for this
		// receiver and action, so repeated calls leave one live alarm. RTC_WAKEUP fires at
		// wall-clock time now plus 60000 ms, even if the device is asleep.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 
				PendingIntent.FLAG_CANCEL_CURRENT );
		alarmManager.set(AlarmManager.RTC_WAKEUP, new Date().getTime() + 60000, sender);
	}
	
	private void showToast(final String message)
	{
		// Toasts need a Looper thread, so the message is posted to the main-thread handler instead
		// of being shown from the worker thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();		
			}
		});
	}
}
