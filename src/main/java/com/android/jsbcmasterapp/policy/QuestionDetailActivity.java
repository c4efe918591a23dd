/*
 * Shows a titled list of question titles loaded for the category and type passed in the starting
 * intent, and opens the detail screen for a tapped row. onCreate builds the views, registers a
 * local-broadcast receiver and loads once. The receiver reloads on every broadcast with action 109
 * until onDestroy unregisters it. The questions list and the adapter's strings are kept
 * index-aligned, so a row position is also an index into questions.
 */
package com.android.jsbcmasterapp.policy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.jsbcmasterapp.policy.bean.PoliticsDetailBean;

import java.util.ArrayList;

/**
 * 某个分类（extra category）或类型（extra type）下的问政列表，标题为 extra title
 */
public class QuestionDetailActivity extends AppCompatActivity {

    /**
     * Replaced as a whole by each successful load. Row clicks read from it by position, so it must
     * stay in step with the adapter's rows.
     */
    private ArrayList<PoliticsDetailBean> questions = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * Only gets broadcasts that match the filter registered in onCreate, and it ignores any action
     * value other than 109.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 提交或详情页返回后刷新列表
            if (intent.getIntExtra("action", 0) == 109) {
                refresh();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setTextSize(20);
        title.setPadding(30, 30, 30, 30);
        title.setText(getIntent().getStringExtra("title"));
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            PoliticsDetailBean bean = questions.get(position);
            // The detail screen gets the item's globalId and status; the status values are listed
            // on PoliticsDetailBean.
            startActivity(new Intent(this, AskPoliticsDetailActivity.class).putExtra("globalId", bean.globalId).putExtra("status", bean.status));
        });
        layout.addView(title);
        layout.addView(listView);
        setContentView(layout);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.android.jsbcmasterapp.localbroadcast_action"));
        refresh();
    }

    private void refresh() {
        // A null list leaves both the old questions and the old rows in place. A non-null list,
        // even an empty one, replaces both together.
        PolicyBiz.getInstance().questionList(this, getIntent().getStringExtra("category"), getIntent().getStringExtra("type"), (code, msg, list) -> {
            if (list != null) {
                questions = list;
                adapter.clear();
                for (PoliticsDetailBean bean : list) {
                    adapter.add(bean.title);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }
}
