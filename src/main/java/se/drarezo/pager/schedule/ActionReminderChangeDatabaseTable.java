/*
 * Keeps the log of reminder changes in the SQLite table reminderChanges, laid out like the action
 * change table but with fewer columns and no sent tracking. Writes go through the
 * DatabaseHandler's writable database. Reads go through DatabaseHandler.query with CHANGE_KEYS and
 * are turned into ActionReminderChange objects by toActionChangeModel. Rows leave the table only
 * through deleteActionReminderChange or clear.
 */
package se.drarezo.pager.schedule;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActionReminderChangeDatabaseTable {

    public static final String CHANGE_KEY = "ReminderChangeId";
    public static final String CHANGE_REMINDER_ID = "ReminderId";
    public static final String CHANGE_EVENT_TIME = "EventTime";
    public static final String CHANGE_EVENT_TYPE = "EventType";
    public static final String CHANGE_CHANGEDBY_USER = "ChangedByUser";
    public static final String[] CHANGE_KEYS = {CHANGE_REMINDER_ID, CHANGE_CHANGEDBY_USER, CHANGE_EVENT_TIME, CHANGE_EVENT_TYPE, CHANGE_KEY};
    public static final String CHANGES_TABLE_NAME = "reminderChanges";
    /**
     * Event time is stored as INTEGER milliseconds; AUTOINCREMENT keeps SQLite from reusing the
     * ids of deleted changes.
     */
    public static final String CHANGES_TABLE_CREATE = "CREATE TABLE " + CHANGES_TABLE_NAME + " (" + CHANGE_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, " + CHANGE_REMINDER_ID + " INTEGER, " + CHANGE_EVENT_TIME + " INTEGER, " + CHANGE_EVENT_TYPE + " INTEGER, " + CHANGE_CHANGEDBY_USER + " TEXT);";


    private final DatabaseHandler database;

    ActionReminderChangeDatabaseTable(DatabaseHandler database) {
        this.database = database;
    }

    public void clear() {
        final SQLiteDatabase db = database.getDatabaseOpenHelper().getWritableDatabase();
        db.delete(CHANGES_TABLE_NAME, null, null);
    }


    public void deleteActionReminderChange(long changeId) {
        final SQLiteDatabase db = database.getDatabaseOpenHelper().getWritableDatabase();
        db.delete(CHANGES_TABLE_NAME, CHANGE_KEY + "=" + changeId, null);
    }


    /**
     * reminderId is accepted as a long but read back into an int field through a cast. eventTime
     * must be non-null because getTime() is called on it.
     */
    public void insertActionReminderChange(long reminderId, String changedByUser, int eventType, Date eventTime) {
        final ContentValues values = new ContentValues();
        // Identifiers
        values.put(CHANGE_REMINDER_ID, reminderId);
        values.put(CHANGE_CHANGEDBY_USER, changedByUser);
        values.put(CHANGE_EVENT_TIME, eventTime.getTime());
        values.put(CHANGE_EVENT_TYPE, eventType);
        final SQLiteDatabase db = database.getDatabaseOpenHelper().getWritableDatabase();
        db.insert(CHANGES_TABLE_NAME, null, values);
    }

    /**
     * Unlike the action change table, this passes no ordering column, so rows come back in
     * whatever order the query returns, with at most maxEntries requested. A null cursor or an
     * empty result gives an empty list.
     */
    public List<ActionReminderChange> getActionReminderChanges(final int maxEntries) {
        final List<ActionReminderChange> notifications = new ArrayList<ActionReminderChange>();
        final Cursor c = database.query(CHANGES_TABLE_NAME, null, null, CHANGE_KEYS, Integer.toString(maxEntries), null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    final ActionReminderChange notification = toActionChangeModel(c, CHANGE_KEYS);
                    notifications.add(notification);
                } while (c.moveToNext());
            }
            c.close();
        }
        return notifications;
    }



    /**
     * Shares its name with the action change table's converter but builds an ActionReminderChange;
     * the reminder id and event type are narrowed to int.
     */
    public ActionReminderChange toActionChangeModel(Cursor cursor, String[] keys) {
        final ActionReminderChange a = new ActionReminderChange();

        a.setActionReminderChangeId(database.getInt(cursor, keys, CHANGE_KEY));
        a.setReminderId((int)database.getInt(cursor, keys, CHANGE_REMINDER_ID));
        a.setChangedByUser(database.getString(cursor, keys, CHANGE_CHANGEDBY_USER));
        a.setEventTime(new Date(database.getInt(cursor, keys, CHANGE_EVENT_TIME)));
        a.setEventType((int)database.getInt(cursor, keys, CHANGE_EVENT_TYPE));
        return a;
    }

    /**
     * Selects by reminder id, returning every change whose ReminderId equals reminderId as an
     * array, or an empty array when none match or the cursor is null.
     */
    public ActionReminderChange[] getActionChangesForAction(long reminderId) {
        final List<ActionReminderChange> res = new ArrayList<ActionReminderChange>();
        final Cursor c;

        c = database.query(CHANGES_TABLE_NAME, "" + CHANGE_REMINDER_ID + "=" + reminderId, null, CHANGE_KEYS, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    res.add(toActionChangeModel(c, CHANGE_KEYS));
                } while (c.moveToNext());
            }
            c.close();
        }

        return res.toArray(new ActionReminderChange[res.size()]);
    }

}
