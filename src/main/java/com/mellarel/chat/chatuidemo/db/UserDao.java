/*
 * Stores the friend list in a private SQLite table of username, nick and header, keyed by
 * username. saveContactList replaces the table's whole contents in one transaction. It opens the
 * database through the nested helper and closes it again before returning.
 */
package com.mellarel.chat.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mellarel.chat.chatuidemo.domain.User;

import java.util.List;

/**
 * 好友列表的本地存储（SQLite）
 */
public class UserDao {
    public static final String TABLE_NAME = "users";
    public static final String COLUMN_NAME_ID = "username";
    public static final String COLUMN_NAME_NICK = "nick";
    public static final String COLUMN_NAME_HEADER = "header";

    private DbOpenHelper dbHelper;

    public UserDao(Context context) {
        // The helper holds the application context, not the caller's, so it does not keep an
        // Activity alive.
        dbHelper = new DbOpenHelper(context.getApplicationContext());
    }

    /**
     * 保存好友list：替换掉原来存的全部好友
     */
    public void saveContactList(List<User> contactList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting every row first makes the save a full replace, so users missing from
            // contactList disappear; an empty list leaves the table empty.
            db.delete(TABLE_NAME, null, null);
            for (User user : contactList) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_NAME_ID, user.getUsername());
                values.put(COLUMN_NAME_NICK, user.getNick());
                values.put(COLUMN_NAME_HEADER, user.getHeader());
                // replace works on the username primary key, so a username that appears twice in
                // the list keeps only its last entry instead of failing the insert.
                db.replace(TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            // If an exception skips setTransactionSuccessful, endTransaction rolls back and the
            // previous list survives. The helper is closed on every call, so the next call reopens
            // the database.
            db.endTransaction();
            dbHelper.close();
        }
    }

    private static class DbOpenHelper extends SQLiteOpenHelper {
        private static final int DATABASE_VERSION = 1;

        DbOpenHelper(Context context) {
            super(context, "chat_users.db", null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
                    + COLUMN_NAME_NICK + " TEXT, " + COLUMN_NAME_HEADER + " TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade discards the stored contacts and rebuilds an empty table.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
