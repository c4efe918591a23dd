/*
 * Reads assets/area.json, a JSON array of strings, into the static areas list and then stops
 * itself.
 */
package com.android.jsbcmasterapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONArray;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * 解析地区数据（assets/area.json）供选择地区使用，解析完即停止
 */
public class ParseAreaService extends Service {

    public static ArrayList<String> areas = new ArrayList<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try (InputStream in = getAssets().open("area.json")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one token. An empty file throws, and the catch below handles it.
            JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            // Assigned only after every element is read, so a failed parse keeps the previous
            // list, which is empty at first.
            areas = list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
