/*
 * Lists the names of the user's news channels, read through ChannelManage from the channel
 * database, in a plain ListView.
 */
package com.android.jsbcmasterapp.moduleconfig;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.model.ChannelItem;
import com.android.jsbcmasterapp.sort.ChannelManage;

import java.util.ArrayList;

/**
 * 主页面：用户的新闻频道
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> names = new ArrayList<>();
        // Uses MyApplication.helper, which stays null until MyApplication.initSetting has run, so
        // that must happen before this screen opens.
        for (ChannelItem item : ChannelManage.getManage(MyApplication.helper).getUserChannel()) {
            names.add(item.name);
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        setContentView(listView);
    }
}
