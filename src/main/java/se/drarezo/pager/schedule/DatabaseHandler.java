/*
 * Runs single-table queries through a SQLiteOpenHelper and reads result columns by name. query
 * returns null when the cursor is null or has no rows; otherwise it returns a cursor already
 * positioned on its first row. getString and getInt find a column by its place in the keys array,
 * so that array must be the same one passed as columns to query.
 */
package se.drarezo.pager.schedule;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

public class DatabaseHandler {
    private final SQLiteOpenHelper databaseOpenHelper;

    public DatabaseHandler(SQLiteOpenHelper databaseOpenHelper) {
        this.databaseOpenHelper = databaseOpenHelper;
    }

    public SQLiteOpenHelper getDatabaseOpenHelper() {
        return databaseOpenHelper;
    }

    public Cursor query(
            String table,
            String selection,
            String[] selectionArgs,
            String[] columns,
            String limit,
            String orderBy
    ) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table);

        SQLiteDatabase db = this.databaseOpenHelper.getReadableDatabase();

        Cursor c = builder.query(
            db,
            columns,
            selection,
            selectionArgs,
            null,
            null,
            orderBy,
            limit
        );

        if (c == null) {
            return null;
        }

        // The caller gets either a cursor already on row one, which the caller must close, or
        // null.
        if (!c.moveToFirst()) {
            // Empty result: release the cursor
            c.close();
            return null;
        }

        return c;
    }

    public int indexOfKey(String[] keys, String key) {
        // This is a linear search that returns the first match. A null entry in keys throws
        // NullPointerException.
        for (int i = 0; i < keys.length; i++) if (keys[i].equals(key)) return i;
        return -1;
    }

    public String getString(Cursor cursor, String[] keys, String key) {
        int i = indexOfKey(keys, key);
        // An unknown key gives the literal string "ERROR" instead of an exception.
        if (i == -1) return "ERROR";
        return cursor.getString(i);
    }

    public long getInt(Cursor cursor, String[] keys, String key) {
        int i = indexOfKey(keys, key);
        // An unknown key gives 0, which looks the same as a stored 0. The column is read with
        // getLong, so values beyond the int range are kept whole.
        if (i == -1) return 0;
        return cursor.getLong(i);
    }

}
