/*
 * SQLite helper for a single-row login table. addUser clears the table before inserting, so the
 * table holds at most the latest login. getUserDetails reads that row back as a map with the keys
 * uid, name and email, or returns an empty map when the table is empty.
 */
package com.pelbetia.pygma.smartnet.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

// SqLite database handler: the user who logged in on this device
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "smartnet_login";
    private static final String TABLE_LOGIN = "login";

    public DatabaseHandler(Context context) {
        // The schema version is 1. Raising it runs onUpgrade, which drops the table and loses the
        // stored user.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_LOGIN + " (uid TEXT PRIMARY KEY, name TEXT, email TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is only a copy of the last login, so it is dropped and rebuilt rather than
        // migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN);
        onCreate(db);
    }

    // Stores the user who logged in, in place of the one before
    public void addUser(String name, String email, String uid) {
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause deletes every row, which keeps the table at one user after the
        // insert.
        db.delete(TABLE_LOGIN, null, null);
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("name", name);
        values.put("email", email);
        db.insert(TABLE_LOGIN, null, values);
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT uid, name, email FROM " + TABLE_LOGIN, null);
        // moveToFirst is false on an empty table, leaving the map empty rather than filled with
        // nulls.
        if (cursor.moveToFirst()) {
            user.put("uid", cursor.getString(0));
            user.put("name", cursor.getString(1));
            user.put("email", cursor.getString(2));
        }
        cursor.close();
        return user;
    }
}
