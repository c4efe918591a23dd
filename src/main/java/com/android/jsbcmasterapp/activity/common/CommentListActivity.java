package com.android.jsbcmasterapp.activity.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.android.jsbcmasterapp.adapter.CommentAdpater;
import com.android.jsbcmasterapp.model.home.HomBiz;

/**
 * 全部评论（extra globalId 为问政的 globalId）
 */
public class CommentListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView listView = new ListView(this);
        setContentView(listView);
        final CommentAdpater adapter = new CommentAdpater(this);
        adapter.globalId = getIntent().getStringExtra("globalId");
        HomBiz.getInstance().commentList(this, adapter.globalId, 1, 0, (code, msg, list) -> {
            adapter.list = list;
            listView.setAdapter(adapter);
        });
    }
}
