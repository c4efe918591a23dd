/*
 * Keeps the user's chosen channels and the remaining channels in the one channel table, told apart
 * by the selected column ("1" or "0"). Reads return rows in the order they were saved. Writes
 * insert, rename by id or delete, and nothing here replaces a list, so rows must be cleared with
 * deleteAll or deleteChannel before a list is saved again.
 */
package com.android.jsbcmasterapp.sort;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.jsbcmasterapp.model.ChannelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道的本地缓存：用户频道（selected "1"）和其他频道（"0"）
 */
public class ChannelManage {

    private static ChannelManage channelManage;
    private final SQLHelper helper;

    private ChannelManage(SQLHelper helper) {
        this.helper = helper;
    }

    public static synchronized ChannelManage getManage(SQLHelper helper) {
        // Keeps one shared instance per helper; passing a different helper object replaces the
        // cached instance.
        if (channelManage == null || channelManage.helper != helper) {
            channelManage = new ChannelManage(helper);
        }
        return channelManage;
    }

    public void deleteAll() {
        helper.getWritableDatabase().delete(SQLHelper.TABLE_CHANNEL, null, null);
    }

    /**
     * 按 id 更新已缓存频道的名称
     */
    public void updateNameById(ArrayList<ChannelItem> list) {
        if (list == null) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        for (ChannelItem item : list) {
            ContentValues values = new ContentValues();
            values.put("name", item.name);
            // Renames every row with that id, in both the user set and the other set.
            db.update(SQLHelper.TABLE_CHANNEL, values, "id = ?", new String[]{String.valueOf(item.id)});
        }
    }

    public List<ChannelItem> getUserChannel() {
        return query("1");
    }

    public List<ChannelItem> getOtherChannel() {
        return query("0");
    }

    public void saveUserChannel(ArrayList<ChannelItem> list) {
        save(list, "1");
    }

    public void saveOtherChannel(ArrayList<ChannelItem> list) {
        save(list, "0");
    }

    /**
     * @param user "1" 用户频道，"0" 其他频道
     */
    public void deleteChannel(String id, String user) {
        // Removes rows only from the given set, so a channel with the same id in the other set
        // stays.
        helper.getWritableDatabase().delete(SQLHelper.TABLE_CHANNEL, "id = ? AND selected = ?", new String[]{id, user});
    }

    private ArrayList<ChannelItem> query(String selected) {
        ArrayList<ChannelItem> list = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(SQLHelper.TABLE_CHANNEL, new String[]{"id", "name", "value"},
                "selected = ?", new String[]{selected}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                ChannelItem item = new ChannelItem();
                item.id = cursor.getInt(0);
                item.name = cursor.getString(1);
                item.value = cursor.getString(2);
                list.add(item);
            }
        }
        return list;
    }

    private void save(ArrayList<ChannelItem> list, String selected) {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (ChannelItem item : list) {
            ContentValues values = new ContentValues();
            values.put("id", item.id);
            values.put("name", item.name);
            values.put("value", item.value);
            values.put("selected", selected);
            // These are plain inserts, so saving the same channel twice stores two rows and query
            // returns both.
            db.insert(SQLHelper.TABLE_CHANNEL, null, values);
        }
    }
}
