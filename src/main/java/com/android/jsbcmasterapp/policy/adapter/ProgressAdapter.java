/*
 * Binds each progress entry into the platform's two-line list item, with the content on the first
 * line and the creation time on the second. The list is held by reference, so changes show after
 * the owner notifies the adapter.
 */
package com.android.jsbcmasterapp.policy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.jsbcmasterapp.policy.bean.ProgressBean;

import java.util.ArrayList;

/**
 * 问政的办理进展：每行内容和时间
 */
public class ProgressAdapter extends RecyclerView.Adapter<ProgressAdapter.Holder> {

    private Context context;
    private ArrayList<ProgressBean> list;

    public ProgressAdapter(Context context, ArrayList<ProgressBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so any layout params on the item layout's root are not
        // applied.
        return new Holder(View.inflate(context, android.R.layout.simple_list_item_2, null));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ProgressBean bean = list.get(position);
        holder.content.setText(bean.content);
        holder.time.setText(bean.createTime);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView content;
        TextView time;

        Holder(View itemView) {
            super(itemView);
            // text1 and text2 are the two TextView ids defined by simple_list_item_2.
            content = (TextView) itemView.findViewById(android.R.id.text1);
            time = (TextView) itemView.findViewById(android.R.id.text2);
        }
    }
}
