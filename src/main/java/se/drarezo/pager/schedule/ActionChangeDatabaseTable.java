/*
 * Stores and reads the log of action changes in the SQLite table actionChanges, writing through
 * the DatabaseHandler's writable database and reading through DatabaseHandler.query. A change is
 * inserted unsent with sent time 0 and later flagged by markActionChangeSent with the current
 * time. It is removed one at a time, all at once by clear, or in bulk by deleteSentChanges once it
 * was sent long enough ago. The decided id ties rows to one action, so updateAssignedId and
 * updateStartId rewrite every row that shares it. Reads turn each cursor row into an ActionChange
 * through toActionChangeModel, using the CHANGE_KEYS column list.
 */
package se.drarezo.pager.schedule;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActionChangeDatabaseTable {

    public static final String CHANGE_KEY = "ActionChangeId";
    public static final String CHANGE_ACTION_ID = "RelatedActionId";
    public static final String CHANGE_START_ID = "ActionStartId";
    public static final String CHANGE_SCHEDULED_TIME = "ScheduledTime";
    public static final String CHANGE_ASSIGNED_ID = "AssignedActionId"; // If action is assigned to other user
    public static final String CHANGE_DECIDED_ID = "DecidedActionId"; // The unique referenceId decided by the originating client
    public static final String CHANGE_EVENT_TIME = "EventTime";
    public static final String CHANGE_EVENT_TYPE = "EventType";
    public static final String CHANGE_IS_SENT = "EventSent";
    public static final String CHANGE_SENT_TIME = "EventSentTime";
    public static final String CHANGE_ASSIGNED_USER = "NewAssignedUser";
    /**
     * Column list used for every read here; toActionChangeModel looks columns up by name together
     * with this same array, so a column left out of it can't be read back.
     */
    public static final String[] CHANGE_KEYS = {CHANGE_ACTION_ID, CHANGE_DECIDED_ID, CHANGE_ASSIGNED_ID, CHANGE_START_ID, CHANGE_ASSIGNED_USER, CHANGE_SCHEDULED_TIME, CHANGE_EVENT_TIME, CHANGE_EVENT_TYPE, CHANGE_IS_SENT, CHANGE_SENT_TIME, CHANGE_KEY};
    public static final String CHANGES_TABLE_NAME = "actionChanges";
    /**
     * Times are INTEGER milliseconds and the sent flag is INTEGER 0 or 1; AUTOINCREMENT keeps
     * SQLite from reusing the ids of deleted rows.
     */
    public static final String CHANGES_TABLE_CREATE = "CREATE TABLE " + CHANGES_TABLE_NAME + " (" + CHANGE_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, " + CHANGE_ACTION_ID + " INTEGER, " + CHANGE_DECIDED_ID + " INTEGER, " + CHANGE_ASSIGNED_ID + " INTEGER, " + CHANGE_START_ID + " INTEGER, " + CHANGE_SCHEDULED_TIME + " INTEGER, " + CHANGE_EVENT_TIME + " INTEGER, " + CHANGE_EVENT_TYPE + " INTEGER, " + CHANGE_IS_SENT + " INTEGER, " + CHANGE_SENT_TIME + " INTEGER, " + CHANGE_ASSIGNED_USER + " TEXT);";


    private final DatabaseHandler database;

    ActionChangeDatabaseTable(DatabaseHandler database) {
        this.database = database;
    }

    /**
     * A null where clause makes delete remove every row.
     */
    public void clear() {
        final SQLiteDatabase db = database.getDatabaseOpenHelper().getWritableDatabase();
        db.delete(CHANGES_TABLE_NAME, null, null);
    }

    /**
     * Sets the sent flag to 1 and stamps the current time in milliseconds; an id that matches no
     * row updates nothing.
     */
    public void markActionChangeSent(long changeId) {
        final ContentValues values = new ContentValues();
        values.put(CHANGE_IS_SENT, 1);
        values.put(CHANGE_SENT_TIME, new Date().getTime());
        final SQLiteDatabase db = database.getDatabaseOpenHelper().getWritableDatabase();
        db.update(CHANGES_TABLE_NAME, values, CHANGE_KEY+"="+changeId, null);
    }

    public void deleteActionChange(long changeId) {
        final SQLiteDatabase db = database.getDatabaseOpenHelper().getWritableDatabase();
        db.delete(CHANGES_TABLE_NAME, CHANGE_KEY + "=" + changeId, null);
    }


    /**
     * Removes only rows marked sent before olderThan; unsent rows also have a sent time of 0 but
     * the flag test excludes them. A row sent at 1000 ms with olderThan at 5000 ms is deleted,
     * while one sent at 6000 ms stays.
     */
    public void deleteSentChanges(Date olderThan) {
        final SQLiteDatabase db = database.getDatabaseOpenHelper().getWritableDatabase();
        db.delete(CHANGES_TABLE_NAME, CHANGE_IS_SENT + "=1 AND "+CHANGE_SENT_TIME +" < "+olderThan.getTime(), null);
    }

    /**
     * actionReferenceId goes into the decided-id column and actionAssignedRefId into the
     * assigned-id column. scheduledTime and eventTime must be non-null because getTime() is called
     * on both. The row starts unsent, with a sent time of 0.
     */
    public void insertActionChange(long actionId, long actionReferenceId, long actionAssignedRefId, int actionStartId, String assignedUser, Date scheduledTime, int eventType, Date eventTime) {
        final ContentValues values = new ContentValues();
        // Identifiers
        values.put(CHANGE_DECIDED_ID, actionReferenceId);
        values.put(CHANGE_ASSIGNED_ID, actionAssignedRefId);
        values.put(CHANGE_ASSIGNED_USER, assignedUser);
        values.put(CHANGE_ACTION_ID, actionId);
        values.put(CHANGE_START_ID, actionStartId);

        values.put(CHANGE_SCHEDULED_TIME, scheduledTime.getTime());
        values.put(CHANGE_EVENT_TIME, eventTime.getTime());
        values.put(CHANGE_EVENT_TYPE, eventType);
        values.put(CHANGE_IS_SENT, 0);
        values.put(CHANGE_SENT_TIME, 0);
        final SQLiteDatabase db = database.getDatabaseOpenHelper().getWritableDatabase();
        db.insert(CHANGES_TABLE_NAME, null, values);
    }

    /**
     * Rewrites the assigned id on every row whose decided id equals referenceId, so all logged
     * changes for that action carry the new id.
     */
    public void updateAssignedId(int referenceId, int assignedId) {
        final SQLiteDatabase db = database.getDatabaseOpenHelper().getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(CHANGE_ASSIGNED_ID, assignedId);
        db.update(CHANGES_TABLE_NAME, cv, CHANGE_DECIDED_ID + "=" + referenceId, null);
    }

    /**
     * Matches rows the same way as updateAssignedId, but sets the start id instead.
     */
    public void updateStartId(int referenceId, int startId) {
        Log.d("ScheduleSync", "Action "+referenceId +" got ID "+startId);
        final ContentValues cv = new ContentValues();
        cv.put(CHANGE_START_ID, startId);
        final SQLiteDatabase db = database.getDatabaseOpenHelper().getWritableDatabase();
        db.update(CHANGES_TABLE_NAME, cv, CHANGE_DECIDED_ID + "=" + referenceId, null);
    }


    /**
     * Reads changes regardless of their sent state, passing the row limit and the event-time
     * column for ordering to DatabaseHandler.query. A null cursor or an empty result gives an
     * empty list.
     */
    public List<ActionChange> getActionChanges(final int maxEntries) {
        final List<ActionChange> notifications = new ArrayList<ActionChange>();
        final Cursor c = database.query(CHANGES_TABLE_NAME, null, null, CHANGE_KEYS, Integer.toString(maxEntries), CHANGE_EVENT_TIME);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    final ActionChange notification = toActionChangeModel(c, CHANGE_KEYS);
                    notifications.add(notification);
                } while (c.moveToNext());
            }
            // The cursor is closed only after every row has been copied into a model, because the
            // models don't read from it later.
            c.close();
        }
        return notifications;
    }


    /**
     * Same as getActionChanges but only rows whose sent flag is 0, and capped at 100 rows per
     * call.
     */
    public List<ActionChange> getUnsentChanges() {
        final List<ActionChange> notifications = new ArrayList<ActionChange>();
        final Cursor c = database.query(CHANGES_TABLE_NAME, CHANGE_IS_SENT + "=0", null, CHANGE_KEYS, Integer.toString(100), CHANGE_EVENT_TIME);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    final ActionChange notification = toActionChangeModel(c, CHANGE_KEYS);
                    notifications.add(notification);
                } while (c.moveToNext());
            }
            c.close();
        }
        return notifications;
    }

    /**
     * Builds a model from the cursor's current row by looking up columns by name through
     * DatabaseHandler. The int-typed fields are narrowed with a cast, and both times are rebuilt
     * from stored milliseconds.
     */
    public ActionChange toActionChangeModel(Cursor cursor, String[] keys) {
        final ActionChange a = new ActionChange();

        a.setActionChangeId(database.getInt(cursor, keys, CHANGE_KEY));
        a.setActionId(database.getInt(cursor, keys, CHANGE_ACTION_ID));
        a.setDecidedId((int) database.getInt(cursor, keys, CHANGE_DECIDED_ID));
        a.setAssignedId((int) database.getInt(cursor, keys, CHANGE_ASSIGNED_ID));

        a.setAssignedUser(database.getString(cursor, keys, CHANGE_ASSIGNED_USER));
        a.setScheduledTime(new Date(database.getInt(cursor, keys, CHANGE_SCHEDULED_TIME)));
        a.setEventTime(new Date(database.getInt(cursor, keys, CHANGE_EVENT_TIME)));
        a.setEventType((int) database.getInt(cursor, keys, CHANGE_EVENT_TYPE));
        a.setActionStartId((int) database.getInt(cursor, keys, CHANGE_START_ID));
        return a;
    }

    /**
     * An assignedId of 0 matches on the decided id alone; otherwise both ids must match. decidedId
     * 7 with assignedId 0 selects rows where DecidedActionId=7, while assignedId 3 adds AND
     * AssignedActionId=3. The result is an empty array when nothing matches or the cursor is null.
     */
    public ActionChange[] getActionChangesForAction(int decidedId, int assignedId) {
        final List<ActionChange> res = new ArrayList<ActionChange>();
        final Cursor c;

        if (assignedId != 0) {
            c = database.query(CHANGES_TABLE_NAME, "" + CHANGE_DECIDED_ID + "=" + decidedId +
                    " AND " + CHANGE_ASSIGNED_ID + "=" + assignedId,
                    null, CHANGE_KEYS, null, null);
        } else {
            c = database.query(CHANGES_TABLE_NAME, "" + CHANGE_DECIDED_ID + "=" + decidedId,
                    null, CHANGE_KEYS, null, null);
        }
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    res.add(toActionChangeModel(c, CHANGE_KEYS));
                } while (c.moveToNext());
            }
            c.close();
        }

        return res.toArray(new ActionChange[res.size()]);
    }

}
