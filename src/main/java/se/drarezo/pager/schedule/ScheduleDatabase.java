/*
 * Stores time-tracking data in a local SQLite database through one shared instance. It keeps an
 * append-only event log, a table of ongoing activities keyed by target, alarm type and user, and
 * action and reminder change tables whose row handling is passed to helper table objects.
 * beginOrEndActivity toggles an activity: the first call logs a BEGIN entry and adds an ongoing
 * row, and the next call with the same key logs an END entry and removes that row. Reads go
 * through one query helper that orders by timestamp and returns null for empty results. Cursor
 * rows are mapped to model objects by each column's position in a fixed key array.
 */
package se.drarezo.pager.schedule;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduleDatabase
{
    private static final String TAG = "ScheduleDatabase";
    private static final String DATABASE_NAME = "schedule";
    /**
     * Any version change makes onUpgrade drop every table and recreate it, so all stored log,
     * activity and change rows are lost on upgrade.
     */
    private static final int DATABASE_VERSION = 22; // >>> ALWAYS increase to force a schema upgrade! <<<

    private static final String LOCAL_ACTIVITIES_TABLE_NAME = "localactivites";
    private static final String ONGOING_ACTIVITIES_TABLE_NAME = "ongoingactivities";

    public static final String LOCAL_TARGET_ID = "TargetId";
    public static final String LOCAL_USER = "User";
    public static final String LOCAL_ALARMTYPE = "AlarmType";
    public static final String LOCAL_TIMESTAMP = "TimeStamp";
    public static final String LOCAL_DESCRIPTION = "Description";
    public static final String LOCAL_KEY = "id";
    public static final String LOCAL_ACTION_ID = "ActionId";

    public static final String ONGOING_KEY = "ActivityKey";
    public static final String ONGOING_TARGET_ID = "TargetId";
    public static final String ONGOING_USER = "User";
    public static final String ONGOING_ALARMTYPE = "AlarmType";
    public static final String ONGOING_TIMESTAMP = "TimeStamp";
    public static final String ONGOING_ACTION_ID = "ActionId";

    /**
     * Projection for event log reads. toLogModel finds each column by its position in this array,
     * which matches the cursor only because queries pass this same array as their columns.
     */
    private static final String[] LOCAL_KEYS = new String[]{
            LOCAL_TARGET_ID,
            LOCAL_USER,
            LOCAL_ALARMTYPE,
            LOCAL_TIMESTAMP,
            LOCAL_DESCRIPTION,
            LOCAL_KEY
    };

    /**
     * Projection for ongoing activity reads, used the same positional way by toActivityModel.
     */
    private static final String[] ONGOING_KEYS = new String[]{
            ONGOING_TARGET_ID,
            ONGOING_USER,
            ONGOING_ALARMTYPE,
            ONGOING_TIMESTAMP,
            ONGOING_KEY
    };

    /**
     * Created lazily by getDatabase and then shared, so every caller uses the same open helper and
     * table objects.
     */
    private static ScheduleDatabase instance;

    /**
     * Synchronized so two threads calling at once cannot both see null and build two helpers over
     * the same database file. Only the context from the first call is kept.
     */
    public static synchronized ScheduleDatabase getDatabase(Context context) {
        if (instance == null) {
            instance = new ScheduleDatabase(context);
        }
        return instance;
    }

    private final DictionaryOpenHelper databaseOpenHelper;
    private final DatabaseHandler databaseHandler;
    private final ActionChangeDatabaseTable actionChangeTable;
    private final ActionReminderChangeDatabaseTable actionReminderChangeTable;

    /**
     * The handler wraps the open helper, and both change tables receive that same handler, so
     * every table goes through one open helper. The helper must therefore be built first.
     */
    private ScheduleDatabase(Context context) {
        databaseOpenHelper = new DictionaryOpenHelper(context);
        databaseHandler = new DatabaseHandler(databaseOpenHelper);
        actionChangeTable = new ActionChangeDatabaseTable(databaseHandler);
        actionReminderChangeTable = new ActionReminderChangeDatabaseTable(databaseHandler);
    }

    /**
     * Empties the event log and ongoing activities directly and the action change table through
     * its own clear. The tables themselves stay in place.
     */
    public void clear() {
        SQLiteDatabase database = databaseOpenHelper.getWritableDatabase();
        database.delete(LOCAL_ACTIVITIES_TABLE_NAME, null, null);
        database.delete(ONGOING_ACTIVITIES_TABLE_NAME, null, null);
        actionChangeTable.clear();
    }

    /**
     * Builds the ongoing-activity key; for example, target "7", alarm type "FIRE" and user "u1"
     * give "7/FIRE/u1".
     */
    private String makeActivityKey(String targetId, String alarmType, String user)
    {
        return targetId + "/" + alarmType + "/" + user;
    }

    /**
     * Returns true when an activity was started and false when an existing one was ended. The
     * branch depends on whether a row already exists for the key, so repeated calls with the same
     * three values alternate between begin and end.
     */
    public boolean beginOrEndActivity(String targetId, String alarmType, String user, String description) {
        String key = makeActivityKey(targetId, alarmType, user);
        TimeTrackingActivityEntry activity = getActivity(key);
        if (activity == null) {
            this.beginActivity(targetId,alarmType,user,description,key);
            return true;
        }
        else {
            this.endActivity(targetId,alarmType,user,description,key);
            return false;
        }
    }

    // Insert both in event log and in ongoing activities:
    private void beginActivity(String targetId, String alarmType, String user, String description, String activityKey)
    {
        // The log row's alarm type gets a :BEGIN suffix so log readers can tell starts from ends,
        // while the ongoing row below keeps the plain type.
        TimeTrackingLogEntry entry = new TimeTrackingLogEntry();
        entry.setTargetId(targetId);
        entry.setAlarmType(alarmType + ":BEGIN");
        entry.setUser(user);
        entry.makeTimeStamp();
        entry.setDescription(description);
        this.insertLogEntry(entry);

        TimeTrackingActivityEntry activity = new TimeTrackingActivityEntry();
        activity.setTargetId(targetId);
        activity.setAlarmType(alarmType);
        activity.setUser(user);
        // Reuses the log entry's timestamp so the ongoing row and its BEGIN log row carry the same
        // start time.
        activity.setTimeStamp(entry.getTimeStamp());
        activity.setId(activityKey);
        // The key is the ongoing table's primary key, so this insert relies on beginOrEndActivity
        // having found no row for it.
        this.insertActivityEntry(activity);
    }

    /**
     * Mirrors beginActivity: writes an :END log row with a fresh timestamp, then removes the
     * ongoing row so that the next toggle for this key begins again.
     */
    private void endActivity(String targetId, String alarmType, String user, String description, String activityKey)
    {
        TimeTrackingLogEntry entry = new TimeTrackingLogEntry();
        entry.setTargetId(targetId);
        entry.setAlarmType(alarmType + ":END");
        entry.setUser(user);
        entry.makeTimeStamp();
        entry.setDescription(description);
        this.insertLogEntry(entry);

        this.deleteActivityEntry(activityKey);
    }

    //
    // Local database event log access methods:
    //
    public void insertLogEntry(TimeTrackingLogEntry entry)
    {
        // The id column is left out so that SQLite assigns the next autoincrement key.
        ContentValues initialValues = new ContentValues();
        initialValues.put(LOCAL_TARGET_ID, entry.getTargetId());
        initialValues.put(LOCAL_USER, entry.getUser());
        initialValues.put(LOCAL_ALARMTYPE, entry.getAlarmType());
        initialValues.put(LOCAL_TIMESTAMP,entry.getTimeStamp());
        initialValues.put(LOCAL_DESCRIPTION,entry.getDescription());

        SQLiteDatabase db = databaseOpenHelper.getWritableDatabase();
        db.insert(LOCAL_ACTIVITIES_TABLE_NAME, null, initialValues);
    }

    public void insertActivityEntry(TimeTrackingActivityEntry entry)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(ONGOING_TARGET_ID, entry.getTargetId());
        initialValues.put(ONGOING_USER, entry.getUser());
        initialValues.put(ONGOING_ALARMTYPE, entry.getAlarmType());
        initialValues.put(ONGOING_TIMESTAMP,entry.getTimeStamp());
        // The id must be the composite key from makeActivityKey, because getActivity and
        // deleteActivityEntry look rows up by it.
        initialValues.put(ONGOING_KEY,entry.getId());

        SQLiteDatabase db = databaseOpenHelper.getWritableDatabase();
        db.insert(ONGOING_ACTIVITIES_TABLE_NAME, null, initialValues);
    }

    /**
     * The methods from here that call actionChangeTable or actionReminderChangeTable only
     * delegate, and the storage rules for those rows live in those classes.
     */
    public void insertActionChange(long reminderId, int status, int assignedId, int actionStartId, String newAssignedUser, Date scheduledTime, int eventType, Date eventTime)
    {
        actionChangeTable.insertActionChange(reminderId, status, assignedId, actionStartId, newAssignedUser, scheduledTime, eventType, eventTime);
    }

    public void deleteActionReminderChange(long id)
    {
        actionReminderChangeTable.deleteActionReminderChange(id);
    }

    public void insertActionReminderChange(long reminderId, String user, int eventType, Date eventTime)
    {
        actionReminderChangeTable.insertActionReminderChange(reminderId, user, eventType, eventTime);
    }

    public List<ActionReminderChange> getActionReminderChanges(int maxCount)
    {
        return actionReminderChangeTable.getActionReminderChanges(maxCount);
    }

    public void updateAssignedId(int actionId, int newAssignedId)
    {
        actionChangeTable.updateAssignedId(actionId, newAssignedId);
    }

    public void updateActionStartId(int actionId, int newActionStartId)
    {
        actionChangeTable.updateStartId(actionId, newActionStartId);
    }

    public void deleteLogEntry(long key)
    {
        SQLiteDatabase db = databaseOpenHelper.getWritableDatabase();
        // The numeric key is placed into the where clause directly. No row is deleted when no
        // entry has that key.
        db.delete(LOCAL_ACTIVITIES_TABLE_NAME,LOCAL_KEY + " = " + key, null);
    }

    public void deleteActivityEntry(String key)
    {
        SQLiteDatabase db = databaseOpenHelper.getWritableDatabase();
        // The text key is bound as an argument, so the "/" separators in composite keys need no
        // escaping.
        db.delete(ONGOING_ACTIVITIES_TABLE_NAME,ONGOING_KEY + " = ?", new String[]{String.valueOf(key)});
    }

    /**
     * Returns up to limit log rows ordered by timestamp ascending, or an empty list when nothing
     * matches. A limit of 0 yields no rows, and in SQLite a negative limit means no bound.
     */
    public List<TimeTrackingLogEntry> get(int limit)
    {
        List<TimeTrackingLogEntry> list = new ArrayList<TimeTrackingLogEntry>();
        Cursor fileCursor = queryEventLog(null, null, ScheduleDatabase.LOCAL_KEYS, Integer.toString(limit));
        if(fileCursor != null) {
            // Needed even though query already moved to the first row: the do-while reads the
            // first row before advancing with moveToNext.
            if (fileCursor.moveToFirst())
            {
                do
                {
                    list.add(toLogModel(fileCursor));
                }
                while (fileCursor.moveToNext());
            }
            fileCursor.close();
        }
        return list;
    }

    public List<ActionChange> getActionChanges(int limit)
    {
        return actionChangeTable.getActionChanges(limit);
    }

    /**
     * Returns the first element of the list from getUnsentChanges, or null when that list is
     * empty. The loop never gets past its first pass.
     */
    public ActionChange getNextActionChangeToSend()
    {
        List<ActionChange> actionChanges = actionChangeTable.getUnsentChanges();
        for (ActionChange actionChange : actionChanges) {
            if (actionChange.getEventType() == ActionChange.EVENTTYPE_FINISHED) {
                actionChange.getActionStartId();
            }
            return actionChange;
        }
        return null;
    }

    /**
     * Same read pattern as get, applied to the ongoing activities table and its key array.
     */
    public List<TimeTrackingActivityEntry> getOngoingActivities(int limit)
    {
        List<TimeTrackingActivityEntry> list = new ArrayList<TimeTrackingActivityEntry>();
        Cursor fileCursor = queryActivities(null, null, ScheduleDatabase.ONGOING_KEYS, Integer.toString(limit));
        if (fileCursor != null) {
            if (fileCursor.moveToFirst())
            {
                do
                {
                    list.add(toActivityModel(fileCursor));
                }
                while (fileCursor.moveToNext());
            }
            fileCursor.close();
        }
        return list;
    }

    public TimeTrackingActivityEntry getActivity(String key)
    {
        Log.d(TAG, "getActivity('" + key + "')");
        TimeTrackingActivityEntry entry = null;
        Cursor fileCursor = null;
        // A limit of 1 is enough because the key is the table's primary key.
        fileCursor = queryActivities(ONGOING_KEY + "=?", new String[]{String.valueOf(key)}, ScheduleDatabase.ONGOING_KEYS, "1");
        if (fileCursor != null) {
            if (fileCursor.moveToFirst())
            {
                entry = toActivityModel(fileCursor);
            }
            fileCursor.close();
        }
        else {
            // query also returns null when no row matches, so this line logs an absent activity as
            // well as a failed query.
            Log.d(TAG, "Could not tryGet activity");
        }
        return entry;
    }

    public ActionChange[] getActionChangesForAction(int actionId, int newAssignedId)
    {
        return actionChangeTable.getActionChangesForAction(actionId,newAssignedId);
    }

    public void deleteActionChange(long id)
    {
        actionChangeTable.deleteActionChange(id);
    }

    public void markActionChangeSent(long id)
    {
        actionChangeTable.markActionChangeSent(id);
    }

    public void deleteSentChanges(Date sentBefore)
    {
        actionChangeTable.deleteSentChanges(sentBefore);
    }

    /**
     * Builds a log model from the current cursor row. The column lookups assume the cursor was
     * queried with LOCAL_KEYS.
     */
    private TimeTrackingLogEntry toLogModel(Cursor cursor)
    {
        TimeTrackingLogEntry entry = new TimeTrackingLogEntry();
        entry.setTargetId(getString(cursor, LOCAL_KEYS, LOCAL_TARGET_ID));
        entry.setUser(getString(cursor, LOCAL_KEYS, LOCAL_USER));
        entry.setAlarmType(getString(cursor, LOCAL_KEYS, LOCAL_ALARMTYPE));
        // Timestamps come back as long through getInt, which reads the column with getLong despite
        // its name.
        entry.setTimeStamp(getInt(cursor, LOCAL_KEYS, LOCAL_TIMESTAMP));
        entry.setDescription(getString(cursor, LOCAL_KEYS, LOCAL_DESCRIPTION));
        entry.setId(getInt(cursor, LOCAL_KEYS, LOCAL_KEY));
        return entry;
    }

    private TimeTrackingActivityEntry toActivityModel(Cursor cursor)
    {
        TimeTrackingActivityEntry entry = new TimeTrackingActivityEntry();
        entry.setTargetId(getString(cursor, ONGOING_KEYS, ONGOING_TARGET_ID));
        entry.setUser(getString(cursor, ONGOING_KEYS, ONGOING_USER));
        entry.setAlarmType(getString(cursor, ONGOING_KEYS, ONGOING_ALARMTYPE));
        entry.setTimeStamp(getInt(cursor, ONGOING_KEYS, ONGOING_TIMESTAMP));
        // The ongoing id is the text composite key, so it is read with getString, unlike the
        // numeric log id.
        entry.setId(getString(cursor, ONGOING_KEYS, ONGOING_KEY));
        return entry;
    }

    /**
     * Linear search that returns the position of colName in keys, or -1 when it is absent.
     */
    private int indexOfKey(String[] keys, String colName)
    {
        for (int i = 0; i < keys.length; ++i)
            if (keys[i].equals(colName)) return i;
        return -1;
    }

    private String getString(Cursor cursor, String[] keys, String colName)
    {
        int i = indexOfKey(keys, colName);
        // An absent column yields the marker text "ERROR" rather than an exception, and getInt
        // below yields 0 in the same case.
        if (i == -1) return "ERROR";
        return cursor.getString(i);
    }

    private long getInt(Cursor cursor, String[] keys, String colName)
    {
        int i = indexOfKey(keys, colName);
        if (i == -1) return 0;
        return cursor.getLong(i);
    }

    /**
     * The last parameter becomes the ORDER BY clause, so rows come back sorted ascending by that
     * column. An empty result is closed and reported as null, which callers treat the same as a
     * failed query.
     */
    private Cursor query(String table, String selection, String[] selectionArgs, String[] columns, String limit, String timestamp)
    {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table);
        SQLiteDatabase db = databaseOpenHelper.getReadableDatabase();
        Cursor cursor = builder.query(db, columns, selection, selectionArgs, null, null, timestamp, limit);

        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    private Cursor queryEventLog(String selection, String[] selectionArgs, String[] columns, String limit)
    {
        return query(LOCAL_ACTIVITIES_TABLE_NAME, selection, selectionArgs, columns, limit, LOCAL_TIMESTAMP);
    }

    private Cursor queryActivities(String selection, String[] selectionArgs, String[] columns, String limit)
    {
        return query(ONGOING_ACTIVITIES_TABLE_NAME, selection, selectionArgs, columns, limit, ONGOING_TIMESTAMP);
    }

    /**
     * Creates the schema on first open and rebuilds it from scratch on any version change.
     */
    private static class DictionaryOpenHelper extends SQLiteOpenHelper
    {
        private SQLiteDatabase mDatabase;

        private static final String EVENTLOG_TABLE_CREATE =
                "CREATE TABLE " + LOCAL_ACTIVITIES_TABLE_NAME +
                        " (" + LOCAL_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        LOCAL_TARGET_ID + " TEXT, " +
                        LOCAL_USER + " TEXT, " +
                        LOCAL_ALARMTYPE + " TEXT, " +
                        LOCAL_TIMESTAMP + " INTEGER, " +
                        LOCAL_DESCRIPTION + " TEXT);";

        private static final String ACTIVITIES_TABLE_CREATE =
                "CREATE TABLE " + ONGOING_ACTIVITIES_TABLE_NAME +
                        " (" + ONGOING_KEY + " TEXT PRIMARY KEY NOT NULL, " +
                        ONGOING_TARGET_ID + " TEXT, " +
                        ONGOING_USER + " TEXT, " +
                        ONGOING_ALARMTYPE + " TEXT, " +
                        ONGOING_TIMESTAMP + " INTEGER);";

        DictionaryOpenHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            mDatabase = db;
            // Four tables are created: the event log, ongoing activities, action changes and
            // reminder changes.
            mDatabase.execSQL(EVENTLOG_TABLE_CREATE);
            mDatabase.execSQL(ACTIVITIES_TABLE_CREATE);
            mDatabase.execSQL("CREATE TABLE actionChanges (ActionChangeId INTEGER PRIMARY KEY AUTOINCREMENT, RelatedActionId INTEGER, DecidedActionId INTEGER, AssignedActionId INTEGER, ActionStartId INTEGER, ScheduledTime INTEGER, EventTime INTEGER, EventType INTEGER, EventSent INTEGER, EventSentTime INTEGER, NewAssignedUser TEXT);");
            mDatabase.execSQL("CREATE TABLE reminderChanges (ReminderChangeId INTEGER PRIMARY KEY AUTOINCREMENT, ReminderId INTEGER, EventTime INTEGER, EventType INTEGER, ChangedByUser TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // The drops use IF EXISTS, so names that onCreate never makes, such as actions and
            // scheduleContext, do not make the upgrade fail. onCreate then builds the current
            // schema inside the upgrade transaction that SQLiteOpenHelper opens.
            db.execSQL("DROP TABLE IF EXISTS " + LOCAL_ACTIVITIES_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + ONGOING_ACTIVITIES_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS actions");
            db.execSQL("DROP TABLE IF EXISTS actionChanges");
            db.execSQL("DROP TABLE IF EXISTS scheduleContext");
            db.execSQL("DROP TABLE IF EXISTS reminderChanges");
            onCreate(db);
        }
    }
}
