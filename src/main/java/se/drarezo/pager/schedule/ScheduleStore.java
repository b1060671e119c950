/*
 * Holds the current schedule as received from the server, tagged with a version, and turns it into
 * ScheduledAction models that callers read through the getters. download() sends a PL_GET_ACTIONS
 * RPC only when the announced version is newer than the held one. load() parses the reply and
 * swaps in the new data only for a strictly higher version, then calls updateModels().
 * updateModels() rebuilds the context and action list, overlays the changes stored in
 * ScheduleDatabase, and notifies listeners. stateLock guards the schedule, the models and the
 * version, while the listener list has its own lock.
 */
package se.drarezo.pager.schedule;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.drarezo.pager.client.RpcClient;
import se.drarezo.pager.models.MenuItemModel;
import se.drarezo.utils.logging.IBxoLog;

@Singleton
public class ScheduleStore 
{
	/**
	 * Last accepted schedule. load() and clear() replace it as a whole and it is never edited in
	 * place.
	 */
	private ActionsDto actionsDto;
	private ScheduleContext scheduleContext;
	private List<ScheduledAction> scheduledActions;
	/**
	 * Source of local action IDs. It is never reset, so each rebuild hands out fresh IDs: two
	 * actions get 1 and 2, and the next rebuild gives them 3 and 4.
	 */
	private long internalActionId = 1;
	/**
	 * 0 means no downloaded schedule. load() accepts only a version strictly above this value.
	 */
	private int currentVersion;
	private IBxoLog log;
	private RpcClient client;
	private ScheduleDatabase db;
	private Object stateLock = new Object(); 
	private static final String TAG = "ScheduleStore";
	
	/**
	 * When a reply arrives, download() calls onDownloadCompleted and then onSuccess. On an RPC
	 * error it calls onFailure alone.
	 */
	public interface IScheduleDownloadCallback
	{
		public void onSuccess();
		public void onFailure();
		public void onDownloadCompleted();
	}

	private final List<DataChangeListener> listeners = new ArrayList<DataChangeListener>();

	@Inject
	public ScheduleStore(RpcClient client, IBxoLog log, Application app) 
	{
		scheduleContext = new ScheduleContext();
		currentVersion = 0;
		scheduledActions = new ArrayList<ScheduledAction>();
		this.client = client;
		this.log = log;
		// log must be set before clear(), which logs at its end.
		db = ScheduleDatabase.getDatabase(app);
		clear();
	}
	
	public void addListener(DataChangeListener listener)
	{
		synchronized (listeners) {
			listeners.add(listener);
		}
	}
	
	public void removeListener(DataChangeListener listener)
	{
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
	
	private void notifyListeners()
	{
		// Listeners are copied under the lock and called outside it, so a listener may add or
		// remove listeners from onDataChanged without altering the list being walked.
		Object[] tmpListeners;
		synchronized(listeners) {
			tmpListeners = listeners.toArray();
		}
		for (Object listener : tmpListeners) {
			((DataChangeListener) listener).onDataChanged();
		}
	}
	
	public void clear()
	{
		synchronized(stateLock) {
			// Resets to an empty schedule with no actions or parts, an empty user and UTC, so the
			// getters return non-null objects from construction on.
			actionsDto = new ActionsDto();
			actionsDto.setActions(new ActionDto[] {});
			actionsDto.setActiveParts(new PartDto[] {});
			actionsDto.setUser("");
			actionsDto.setTimeZone("UTC");
			// Version 0 lets any downloaded version of 1 or more be accepted again.
			currentVersion = 0;
			updateModels();
		}
		log.log(2, TAG, "Deleted all schedule data");
	}
	
	/**
	 * Builds new objects instead of changing the old ones, so a list returned earlier by
	 * getActions() keeps its old contents. Locally stored changes are looked up by decided and
	 * assigned ID and applied to each action, so unsent edits survive a rebuild.
	 */
	public void updateModels()
	{
		synchronized (stateLock) {
			scheduleContext = new ScheduleContext();
			scheduleContext.setUser(actionsDto.getUser());
			scheduleContext.setFrom(actionsDto.getFrom());
			scheduleContext.setTo(actionsDto.getTo());
			scheduleContext.setTimeZoneId(actionsDto.getTimeZone());
			
			scheduledActions = new ArrayList<ScheduledAction>();
			for (ActionDto dto : actionsDto.getActions()) {
				ScheduledAction action = actionFromDto(dto);
	    		action.applyActionChanges( 
	    				db.getActionChangesForAction(action.getDecidedId(), action.getAssignedId()) );
	    		scheduledActions.add(action); 
			}
		}
		
		// When this is reached from clear() or load(), the caller still holds stateLock, so
		// listeners then run while it is held.
		notifyListeners();
	}
	
	/**
	 * Everything is parsed into a temporary DTO first. A JSONException on any missing key
	 * therefore leaves the current schedule untouched, and it is only logged.
	 */
	private void load(JSONObject jsonResult) 
	{
		try {
			JSONObject data = jsonResult.getJSONObject("data");

			ActionsDto tmpActionsDto = new ActionsDto();
			tmpActionsDto.setVersion(jsonResult.getInt("version"));
			tmpActionsDto.setUser(data.getString("user"));
			tmpActionsDto.setTimeZone(data.getString("timeZoneId"));
			tmpActionsDto.setFrom(data.getLong("from"));
			tmpActionsDto.setTo(data.getLong("to"));
			
			JSONArray activeParts = data.getJSONArray("activeParts");
			PartDto[] partDtos = new PartDto[activeParts.length()];
			for (int i=0; i<activeParts.length(); i++) {
				JSONObject partJson = activeParts.getJSONObject(i);
				partDtos[i] = new PartDto(partJson.getInt("id"), partJson.getString("name"));
			}
			tmpActionsDto.setActiveParts(partDtos);
			tmpActionsDto.setActions(ScheduleDeserializer.deserializeActionArray( data.getJSONArray("actions")  ));
			
			int version = jsonResult.getInt("version");
			synchronized(stateLock) {
				// With currentVersion 4, a reply at version 4 or 3 is logged and dropped, while
				// version 5 replaces the schedule and rebuilds the models.
				if (version > currentVersion) {
					currentVersion = version;
					actionsDto = tmpActionsDto;
					updateModels();
				} else {
					log.log(4, TAG, "Received a schedule database with an older version number than the current one");
				}
			}
		} catch (JSONException e) {
			log.log(5, TAG, "Exception while decoding schedule database.");
			e.printStackTrace();
		}
	}
	
	/**
	 * With latestVersion 5 and a held version of 3 the call is sent, but with 3 and 3 nothing
	 * happens. On that early return no callback is invoked, so the caller gets no signal at all.
	 */
	public void download(int latestVersion, final IScheduleDownloadCallback callback)
	{
		int current;
		synchronized(stateLock) {
			current = currentVersion;
		}
		log.log(2, TAG, "Latest schedule db version is: " + latestVersion + ", current version is: " + current);
		
		if (latestVersion == -1 || latestVersion <= current) {
			// No known version (-1), or it is not newer than the one we have
			return;
		}
		
		final RpcClient.RpcScope scope = client.createScope();
		scope.callRpc("PL_GET_ACTIONS", "", new RpcClient.RpcReplyListener() {
			
			@Override
			public void statusUpdated(boolean isWaitingForConnection, boolean isCallSent) {
				log.log(2, TAG, "Schedule download status updated. isWaitingForConnection = " + isWaitingForConnection + ", isCallSent = " + isCallSent);
			}
			
			@Override
			public void replyReceived(JSONObject jsonResult) {
				// onDownloadCompleted fires before load(), so anything it removes from the
				// database is not reapplied when load() rebuilds the models. onSuccess is called
				// even if the reply was empty, or load() failed to parse the data or kept the older data.
				scope.destroy();
				
				if (callback != null) {
					callback.onDownloadCompleted();
				}
				
	    		if (jsonResult != null) {
	    			load(jsonResult);
	    		}
	    		
				if (callback != null) {
					callback.onSuccess();
				}
			}
			
			@Override
			public void errorOccurred() {
				log.log(5, TAG, "Error downloading schedule database");
				scope.destroy();
				if (callback != null) {
					callback.onFailure();
				}
			}
		});
	}

	public ActionsDto getActionsDto() 
	{
		synchronized(stateLock) {
			return actionsDto;
		}
	}

	public ScheduleContext getScheduleContext() 
	{
		synchronized (stateLock) {
			return scheduleContext;
		}
	}

	public List<ScheduledAction> getActions() 
	{
		synchronized (stateLock) {
			return scheduledActions;
		}
	}
	
	/**
	 * Copies the DTO fields into a new model under the next local ID. Start and started times are
	 * epoch milliseconds wrapped in Date.
	 */
	private ScheduledAction actionFromDto(ActionDto dto)
	{
		ScheduledAction action = new ScheduledAction();
		
		action.setActionId(internalActionId++);
		action.setActionName(dto.getActionName());
		action.setActionStartId(dto.getActionStartId());
		action.setAlottedTime(dto.getDuration());
		action.setAssignedId(dto.getAssignedId());
		action.setAssignedUser(dto.getUser());
		action.setAssignedName(dto.getUser());
		action.setCategory(dto.getCategory());
		action.setColor(dto.getColor());
		action.setDecidedId(dto.getDecidedId());
		action.setDescription(dto.getDescription());
		action.setReminderDelay(dto.getReminderDelay());
		action.setReminderEnabled(dto.isReminderEnabled());
		action.setStart(new Date(dto.getStartTime()));
		action.setStartedTime(new Date(dto.getStartedTime()));
		action.setTargetId(dto.getTargetId());
		action.setTargetName(dto.getTargetName());
		action.setOptions(optionsFromDtos(dto.getOptions()));
				
		return action;
	}
	
	/**
	 * Recurses into each option's own sub-options and keeps array order. Only a type with the rpc:
	 * prefix gets an intent, so rpc:SET_X yields RPC name SET_X with the option's action string as
	 * server context; every other type gets a null intent.
	 */
	private MenuItemModel[] optionsFromDtos(ActionOptionDto[] dtos)
	{
		MenuItemModel [] items = new MenuItemModel[dtos.length];
		
		for (int i=0; i<items.length; i++) {
			MenuItemModel model = new MenuItemModel();
			model.setText(dtos[i].getText());
			model.setIcon(dtos[i].getIcon());
			String optionType = dtos[i].getType();
			Intent newIntent = null;
			if (optionType.startsWith("rpc:")) {
				newIntent = createRpcIntent(
						1, 
						optionType.substring(4), 
						dtos[i].getAction(), 
						10
				);
			} 
			model.setIntent(newIntent);
			model.setOptions(optionsFromDtos(dtos[i].getOptions()));
			items[i] = model;
		}
		
		return items;
	}
	
	/**
	 * Packs an RPC menu command as extras on an intent that has no action or target component.
	 */
	private static Intent createRpcIntent(int destinationId, String rpcName, String serverContext, int timeout)
	{
		Intent intent = new Intent();
		intent.putExtra("menuCommand", "RPC");
		intent.putExtra("serverClientId", destinationId);
		intent.putExtra("method", rpcName);
		intent.putExtra("serverContext", serverContext);
		intent.putExtra("clientTimeout", timeout);
		return intent;
	}
}
