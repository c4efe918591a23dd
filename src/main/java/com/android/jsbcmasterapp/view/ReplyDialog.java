/*
 * A dialog with a text box and a send button that posts a reply for globalId. On server code 200
 * it closes and calls the listener; otherwise it shows the message and stays open for another try.
 */
package com.android.jsbcmasterapp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.jsbcmasterapp.model.home.HomBiz;
import com.android.jsbcmasterapp.utils.ToastUtils;

/**
 * 回复输入框：发表成功后回调 finish()
 */
public class ReplyDialog extends Dialog {

    /**
     * Must be set before send is tapped, because it is read at send time.
     */
    public String globalId;

    public interface OnFinshListener {
        void finish();
    }

    public ReplyDialog(final Context context, final OnFinshListener listener) {
        super(context);
        final EditText editText = new EditText(context);
        editText.setHint("写下你的评论");
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(v -> {
            String content = editText.getText().toString().trim();
            // The input is trimmed first, so spaces alone count as empty.
            if (content.isEmpty()) {
                ToastUtils.showToast(context, "请输入评论内容");
                return;
            }
            HomBiz.getInstance().reply(context, globalId, content, (code, msg, data) -> {
                ToastUtils.showToast(context, msg);
                if (code == 200) {
                    dismiss();
                    listener.finish();
                }
            });
        });
        LinearLayout layout = new LinearLayout(context);
        // Zero width with weight 1 lets the text box take all the width left beside the button.
        layout.addView(editText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(send);
        setContentView(layout);
        // Opens the keyboard together with the dialog.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
