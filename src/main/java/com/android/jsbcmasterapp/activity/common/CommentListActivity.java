/*
 * Shows every comment of one item in a plain ListView: onCreate builds a CommentAdpater holding
 * the globalId extra and an empty list, then load fetches page after page through
 * HomBiz.commentList, appending each page and refreshing the list.
 */
package com.android.jsbcmasterapp.activity.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.android.jsbcmasterapp.adapter.CommentAdpater;
import com.android.jsbcmasterapp.model.home.HomBiz;

import java.util.ArrayList;

/**
 * 全部评论（extra globalId 为问政的 globalId）
 */
public class CommentListActivity extends AppCompatActivity {

    private CommentAdpater adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        adapter = new CommentAdpater(this);
        adapter.globalId = getIntent().getStringExtra("globalId");
        adapter.list = new ArrayList<>();
        listView.setAdapter(adapter);
        load(1);
    }

    /**
     * 每页 20 条，取满一页时接着取下一页
     */
    private void load(final int page) {
        HomBiz.getInstance().commentList(this, adapter.globalId, page, 0, (code, msg, list) -> {
            if (list != null) {
                adapter.list.addAll(list);
                adapter.notifyDataSetChanged();
                // A full page of 20 means more may follow; for 45 comments pages 1 and 2 return 20
                // each, page 3 returns 5 and loading stops. A failed request, which gives a null
                // list, also stops.
                if (list.size() == 20) {
                    load(page + 1);
                }
            }
        });
    }
}
