/*
 * Displays the scheduled actions for one target, taken from the injected ScheduleStore and
 * filtered by the "targetId" extra, plus reminders fetched over RPC when an "alarmId" extra is
 * present. onCreate fills the action list before handing it to its adapter, and onDataChanged
 * refills that same list in place on the UI thread whenever the store reports a change.
 * Long-pressing a row builds context menu items whose Intents carry the row's ids. Choosing one
 * writes a change record into ScheduleDatabase and starts ScheduleSynchronizationIntentService to
 * send it. onStart registers the store listener and opens the RPC scope, and onStop undoes both.
 */
package se.drarezo.pager.ui.impl;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.drarezo.pager.PagerApplication;
import se.drarezo.pager.R;
import se.drarezo.pager.client.AlarmListPopupHandler;
import se.drarezo.pager.client.RpcClient;
import se.drarezo.pager.records.RecordBrowserActivity;
import se.drarezo.pager.schedule.ActionChange;
import se.drarezo.pager.schedule.ActionReminder;
import se.drarezo.pager.schedule.ActionReminderChange;
import se.drarezo.pager.schedule.ActionReminderListAdapter;
import se.drarezo.pager.schedule.DataChangeListener;
import se.drarezo.pager.schedule.IScheduleListViewModel;
import se.drarezo.pager.schedule.ScheduleContext;
import se.drarezo.pager.schedule.ScheduleDatabase;
import se.drarezo.pager.schedule.ScheduleStore;
import se.drarezo.pager.schedule.ScheduleSynchronizationIntentService;
import se.drarezo.pager.schedule.ScheduledAction;
import se.drarezo.pager.schedule.ScheduledActionListAdapter;
import se.drarezo.pager.schedule.ScheduledActionScheduleListViewModel;
import se.drarezo.pager.schedule.ScheduledActionView;
import se.drarezo.pager.schedule.SeparatorScheduleListViewModel;
import se.drarezo.pager.ui.FullScreenModeConfiguringActivity;
import se.drarezo.utils.ListHelper;

/**
 * Shows all scheduled actions for a specific target, as well as any current
 * reminders
 */
public class ScheduleVisitActivity extends FullScreenModeConfiguringActivity implements DataChangeListener {
    static final String TAG = "Schedule";
    private RpcClient.RpcScope rpcScope;
    /**
     * Flat row list shared with the action adapter, holding separator rows and action rows in
     * section order. It is only cleared and refilled, never reassigned, because the adapter keeps
     * this exact instance.
     */
    private List<IScheduleListViewModel> actions = new ArrayList<>();
    ScheduledActionListAdapter adapter;
    ActionReminderListAdapter remindersAdapter;
    /**
     * Filled from the RPC reply on the UI thread and trimmed when a reminder is dismissed. The
     * reminders adapter holds this same list.
     */
    private List<ActionReminder> reminders = new ArrayList<>();
    @Inject
    RpcClient rpcClient;
    @Inject
    ScheduleStore scheduleStore;
    @Inject
    AlarmListPopupHandler popupHandler;

    /**
     * Intent action strings that tag context menu items. onContextItemSelected maps each one back
     * to a handler.
     */
    static final String ACTION_START = "se.drarezo.pager.schedule.ACTION_START";
    static final String ACTION_STOP = "se.drarezo.pager.schedule.ACTION_STOP";
    static final String ACTION_REJECT = "se.drarezo.pager.schedule.ACTION_REJECT";
    static final String ACTION_ACCEPT = "se.drarezo.pager.schedule.ACTION_ACCEPT";
    static final String ACTION_DISMISS_REMINDER = "se.drarezo.pager.schedule.ACTION_DISMISS_REMINDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((PagerApplication) getApplication()).component().inject(this);

        setContentView(R.layout.schedule_actions);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ListView list = (ListView) findViewById(R.id.listViewActions);
        // This must run after injection, because it reads scheduleStore. It must also run before
        // the title is set, because getTargetName reads the filled list.
        loadActions();
        adapter = new ScheduledActionListAdapter(this, 0, actions);
        list.setAdapter(adapter);
        list.setDivider(null);

        final ListView listReminders = (ListView) findViewById(R.id.listViewReminders);
        remindersAdapter = new ActionReminderListAdapter(this, reminders);
        listReminders.setAdapter(remindersAdapter);
        listReminders.setDivider(null);

        registerForContextMenu(list);
        registerForContextMenu(listReminders);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Required in order for the back arrow to be visible
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title comes from the first action row, so it is an empty string when the store
            // has no actions for this target.
            actionBar.setTitle(getTargetName());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.schedule_visit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.action_show_record_browser:
                Intent intent = new Intent(this, RecordBrowserActivity.class);
                // getTargetId falls back to the first reminder's target and then to an empty
                // string when the list has no action row.
                intent.putExtra("targetId", getTargetId());
                startActivity(intent);

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Skips separator rows, which come first whenever more than one section is non-empty, and
     * returns the target name of the first action row.
     */
    private String getTargetName() {
        for (IScheduleListViewModel itm : actions) {
            // VIEW_TYPE_ACTION marks an action row; the cast below depends on that pairing.
            if (itm.getViewType() == ScheduledActionListAdapter.VIEW_TYPE_ACTION) {
                ScheduledActionScheduleListViewModel mdl = (ScheduledActionScheduleListViewModel) itm;
                return mdl.getAction().getTargetName();
            }
        }
        return "";
    }

    /**
     * The action rows take priority. The first reminder's target id is used only when no action
     * row exists, for example when the store has nothing for this target but the RPC returned
     * reminders.
     */
    private String getTargetId() {
        for (IScheduleListViewModel itm : actions) {
            if (itm.getViewType() == ScheduledActionListAdapter.VIEW_TYPE_ACTION) {
                ScheduledActionScheduleListViewModel mdl = (ScheduledActionScheduleListViewModel) itm;
                return mdl.getAction().getTargetId();
            }
        }
        if (reminders.size() > 0 && reminders.get(0).getTargetId() != null) {
            return reminders.get(0).getTargetId();
        }
        return "";
    }

    /**
     * Keeps the list sorted by ascending start time by inserting before the first element that
     * starts strictly later. Equal start times go after the existing ones, so ties keep their
     * arrival order. For example, with [9:00, 10:00], inserting 9:30 lands at index 1, while
     * inserting 10:00 is appended at the end.
     */
    private void insertAction(List<ScheduledActionScheduleListViewModel> list,
            ScheduledActionScheduleListViewModel action) {
        int i = 0;
        for (i = 0; i < list.size(); i++) {
            if (list.get(i).getAction().getStart().after(action.getAction().getStart())) {
                // We found our place
                list.add(i, action);
                return;
            }
        }
        // Add at the end
        list.add(action);
    }

    private void addActions(Collection<ScheduledAction> actions, String targetId,
        Date fromTime, Date toTime)
    {
        List<ScheduledActionScheduleListViewModel> started = new ArrayList<>();
        List<ScheduledActionScheduleListViewModel> remaining = new ArrayList<>();
        List<ScheduledActionScheduleListViewModel> finished = new ArrayList<>();

        for (ScheduledAction action : actions) {
            // equals is called on the stored action's target id, so every action in the store is
            // expected to carry a non-null one.
            if (action.getTargetId().equals(targetId)) {
                if (action.getStatus() == ScheduledAction.STATUS_STARTED) {
                    insertAction(started, new ScheduledActionScheduleListViewModel(action));
                } else if (action.getStatus() == ScheduledAction.STATUS_FINISHED) {
                    insertAction(finished, new ScheduledActionScheduleListViewModel(action));
                } else {
                    insertAction(remaining, new ScheduledActionScheduleListViewModel(action));
                }
            }
        }

        // Cleared only after the three sections are sorted, so the shared list is rebuilt from
        // scratch on each call.
        this.actions.clear();

        // Section order: started, remaining, finished.

        // Skip header for 'started' section if it's the only one
        int nbrOfNonEmptySections =
            (started.size() > 0 ? 1 : 0) + (remaining.size() > 0 ? 1 : 0) + (finished.size() > 0 ? 1 : 0);

        // For example, 2 started and 3 remaining actions give 2 non-empty sections, so both
        // headers appear. With only 2 started actions there is 1 section, and the list is just
        // those two rows with no header.
        if (started.size() > 0) {
            if (nbrOfNonEmptySections > 1) {
                this.actions.add(new SeparatorScheduleListViewModel(R.string.action_list_started, false));
            }
            this.actions.addAll(started);
        }

        if (remaining.size() > 0) {
            // Skip header for 'remaining' section if it's the only one
            if (nbrOfNonEmptySections > 1) {
                this.actions.add(new SeparatorScheduleListViewModel(R.string.action_list_remaining, false));
            }
            this.actions.addAll(remaining);
        }

        // Unlike the other two sections, the finished section always gets its header plus a
        // description separator (second argument true), even when it is the only section.
        if (finished.size() > 0) {
            this.actions.add(new SeparatorScheduleListViewModel(R.string.action_list_finished, false));
            this.actions.add(new SeparatorScheduleListViewModel(R.string.action_list_finished_description, true));
            this.actions.addAll(finished);
        }
    }

    /**
     * Reads the extras from the launching Intent on every call, so a refresh after a store change
     * reuses the original targetId. Without a targetId the list stays empty. A missing start or
     * end extra becomes Date(0).
     */
    private void loadActions() {
        Bundle bundle = getIntent().getExtras();
        String targetId = bundle.getString("targetId");
        Date fromTime = new Date(bundle.getLong("start"));
        Date toTime = new Date(bundle.getLong("end"));

        actions.clear();

        if (targetId != null) {
            addActions(scheduleStore.getActions(), targetId, fromTime, toTime);
        }
    }

    @Override
    protected void onStart() {
        Bundle bundle = getIntent().getExtras();
        String alarmId = bundle.getString("alarmId");
        // Reminders are requested only when the activity was launched with an alarmId. A new scope
        // is created on each start and destroyed in onStop.
        if (alarmId != null) {
            rpcScope = rpcClient.createScope();
            Log.d(TAG, "Requesting reminders for: " + alarmId);
            // The alarm id is escaped with JSONObject.quote, so quotes or backslashes in it stay
            // inside the JSON string value.
            rpcScope.callRpc("PL_GET_REMINDERS", "{\"alarmId\":" + JSONObject.quote(alarmId) + "}",
                new RpcClient.RpcReplyListener() {
                    @Override
                    public void replyReceived(JSONObject reply) {
                        Log.d(TAG, "Received reply");
                        // The list and the adapter are touched only inside runOnUiThread, because
                        // the reply callback is not assumed to arrive on the UI thread.
                        runOnUiThread(() -> {
                            try {
                                // Clearing first makes each reply replace the earlier reminders.
                                // If parsing fails partway, the items read before the error stay,
                                // and the catch block still notifies the adapter.
                                reminders.clear();
                                JSONArray items = reply.getJSONArray("reminders");
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject item = items.getJSONObject(i);
                                    ActionReminder reminder = new ActionReminder();
                                    reminder.setActionName(item.getString("actionName"));
                                    reminder.setDueTime(new Date(item.getLong("dueTime")));
                                    reminder.setReminderId(item.getInt("reminderId"));
                                    // targetId is optional in the reply. Without it, the
                                    // reminder's target id is simply never set.
                                    if (item.has("targetId")) {
                                        reminder.setTargetId(item.getString("targetId"));
                                    }
                                    reminders.add(reminder);
                                }
                                remindersAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                remindersAdapter.notifyDataSetChanged();
                                e.printStackTrace();
                            }
                        });
                    }

                    @Override
                    public void errorOccurred() {
                        Log.d(TAG, "Error loading reminders");
                    }

                    @Override
                    public void statusUpdated(boolean hasNoConnection, boolean hasSentCall) {
                    }
                });
        }

        // Paired with removeListener in onStop, so store changes are received only between onStart
        // and onStop.
        scheduleStore.addListener(ScheduleVisitActivity.this);

        Log.d(TAG, "Inhibiting popup");
        popupHandler.inhibit(120000, 60);

        super.onStart();
    }

    @Override
    protected void onStop() {
        scheduleStore.removeListener(this);
        // rpcScope is assigned only when an alarmId was present, hence the null check.
        if (rpcScope != null) {
            rpcScope.destroy();
        }
        super.onStop();
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Packs the action's ids and its start time, as epoch milliseconds, into the item's Intent.
     * reportActionChange later unpacks them under the same keys. The action string is what routes
     * the selection.
     */
    private void createMenuItem(ContextMenu menu, ScheduledAction action, int stringId, String actionString) {
        Intent intent = new Intent();
        intent.putExtra("id", action.getActionId());
        intent.putExtra("decidedId", action.getDecidedId());
        intent.putExtra("assignedId", action.getAssignedId());
        intent.putExtra("actionStartId", action.getActionStartId());
        intent.putExtra("scheduledTime", action.getStart().getTime());
        intent.setAction(actionString);
        menu.add(stringId).setIntent(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast relies on menuInfo coming from one of the two ListViews registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        if (info.targetView == null) {
            return;
        }
        // Action rows are recognised by their view class and reminder rows by an ActionReminder
        // tag. The two checks are independent, so a row matching both would contribute items from
        // each.
        if (info.targetView instanceof ScheduledActionView) {
            ScheduledAction action = ((ScheduledActionView) info.targetView).getDataModel();
            // STATUS_STARTED offers stop, STATUS_ASSIGNED offers start and reject, and
            // STATUS_UNASSIGNED offers accept. Any other status adds no items.
            switch (action.getStatus()) {
            case ScheduledAction.STATUS_STARTED:
                createMenuItem(menu, action, R.string.action_menu_stop, ACTION_STOP);
                break;
            case ScheduledAction.STATUS_ASSIGNED:
                createMenuItem(menu, action, R.string.action_menu_start, ACTION_START);
                createMenuItem(menu, action, R.string.action_menu_reject, ACTION_REJECT);
                break;
            case ScheduledAction.STATUS_UNASSIGNED:
                createMenuItem(menu, action, R.string.action_menu_accept, ACTION_ACCEPT);
                break;
            }
        }
        // A reminder row adds a single dismiss item that carries only the reminderId.
        if (info.targetView.getTag() != null && info.targetView.getTag() instanceof ActionReminder) {
            ActionReminder action = (ActionReminder) info.targetView.getTag();
            Intent intent = new Intent();
            intent.putExtra("reminderId", action.getReminderId());
            intent.setAction(ACTION_DISMISS_REMINDER);
            menu.add("Ta bort").setIntent(intent);
        }
    }

    /**
     * Unpacks the extras written by createMenuItem, defaulting to -1 for the id and 0 for the
     * others. Without a ScheduleContext nothing is recorded or sent, but true is still returned,
     * so the selection counts as handled.
     */
    private boolean reportActionChange(int eventType, Intent intent) {
        long actionId = intent.getLongExtra("id", -1);
        int decidedId = intent.getIntExtra("decidedId", 0);
        int assignedId = intent.getIntExtra("assignedId", 0);
        int actionStartId = intent.getIntExtra("actionStartId", 0);
        Date scheduledTime = new Date(intent.getLongExtra("scheduledTime", 0));

        // Insert the transaction into the database; the service will fetch it and process and
        // send them to the server.
        ScheduleDatabase db = ScheduleDatabase.getDatabase(getApplicationContext());
        ScheduleContext ctx = scheduleStore.getScheduleContext();
        if (ctx != null) {
            db.insertActionChange(actionId, decidedId, assignedId, actionStartId, ctx.getUser(),
                scheduledTime, eventType, new Date());

            // Refreshes the store's models after the insert. If the store then notifies its
            // listeners, onDataChanged rebuilds this list.
            scheduleStore.updateModels();

            // The service is started only after the row is inserted, so it can find the new change
            // when it runs.
            Intent sendIntent = new Intent("se.drarezo.pager.schedule.ACTION_SEND_CHANGES", Uri.EMPTY,
                this, ScheduleSynchronizationIntentService.class);
            startService(sendIntent);
        }
        return true;
    }

    /**
     * Records the dismissal and removes the reminder from the local list right away instead of
     * waiting for a new RPC reply. As in reportActionChange, nothing happens without a
     * ScheduleContext, yet true is still returned.
     */
    private boolean reportReminderDismissed(Intent intent) {
        int reminderId = intent.getIntExtra("reminderId", 0);

        ScheduleDatabase db = ScheduleDatabase.getDatabase(getApplicationContext());
        ScheduleContext ctx = scheduleStore.getScheduleContext();
        if (ctx != null) {
            db.insertActionReminderChange(reminderId, ctx.getUser(), ActionReminderChange.EVENTTYPE_DISMISSED, new Date());
            ListHelper.removeFirst(reminders, reminder -> reminder.getReminderId() == reminderId);
            remindersAdapter.notifyDataSetChanged();

            Intent sendIntent = new Intent("se.drarezo.pager.schedule.ACTION_SEND_CHANGES", Uri.EMPTY,
                this, ScheduleSynchronizationIntentService.class);
            startService(sendIntent);
        }
        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent = item.getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(ACTION_ACCEPT)) {
                    return reportActionChange(ActionChange.EVENTTYPE_ASSIGNED, intent);
                } else if (action.equals(ACTION_REJECT)) {
                    return reportActionChange(ActionChange.EVENTTYPE_DEASSIGNED, intent);
                } else if (action.equals(ACTION_START)) {
                    return reportActionChange(ActionChange.EVENTTYPE_STARTED, intent);
                } else if (action.equals(ACTION_STOP)) {
                    return reportActionChange(ActionChange.EVENTTYPE_FINISHED, intent);
                } else if (action.equals(ACTION_DISMISS_REMINDER)) {
                    return reportReminderDismissed(intent);
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onDataChanged() {
        runOnUiThread(() -> {
            loadActions();
            adapter.notifyDataSetChanged();
        });
    }
}
