/*
 * Binds a list of CommentBean to rows of the platform two-line list item, nickname on top and
 * comment text below; CommentListActivity owns the list and fills it page by page.
 */
package com.android.jsbcmasterapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.jsbcmasterapp.model.home.CommentBean;

import java.util.ArrayList;

/**
 * 评论列表：每行昵称和评论内容
 */
public class CommentAdpater extends BaseAdapter {

    private Context context;
    /**
     * 评论所属问政的 globalId
     */
    public String globalId;
    /**
     * Null until the owner assigns it; getCount treats null as empty.
     */
    public ArrayList<CommentBean> list;

    public CommentAdpater(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row only when the ListView has no recycled one; recycled rows get both
        // texts overwritten below.
        if (convertView == null) {
            convertView = View.inflate(context, android.R.layout.simple_list_item_2, null);
        }
        CommentBean bean = list.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(bean.nickName);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(bean.content);
        return convertView;
    }
}
