/*
 * RecyclerView holder base that keeps the given context to start activities and lets subclasses
 * bind a bean at a position through refreshUi.
 */
package com.android.jsbcmasterapp.base;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.jsbcmasterapp.model.BaseBean;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    private Context mContext;

    public BaseViewHolder(Context context, View itemView) {
        super(itemView);
        this.mContext = context;
    }

    public View getView(View parent, int id) {
        return parent.findViewById(id);
    }

    public abstract void refreshUi(int position, BaseBean bean);

    public void startActivity(Intent intent) {
        // When the context is not an activity, the platform requires FLAG_ACTIVITY_NEW_TASK on the
        // intent.
        mContext.startActivity(intent);
    }
}
