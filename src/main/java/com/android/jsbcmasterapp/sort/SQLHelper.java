/*
 * Opens the app database jsbc.db at version 1 and creates the channel table that ChannelManage
 * uses.
 */
package com.android.jsbcmasterapp.sort;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLHelper extends SQLiteOpenHelper {

    public static final String TABLE_CHANNEL = "channel";

    public SQLHelper(Context context) {
        super(context, "jsbc.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // selected: "1" 用户频道，"0" 其他频道
        db.execSQL("CREATE TABLE " + TABLE_CHANNEL + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, name TEXT, value TEXT, selected TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
