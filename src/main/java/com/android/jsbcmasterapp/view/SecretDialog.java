/*
 * Shows a non-cancelable dialog with scrolling text above an agree button and an exit button. Each
 * button first dismisses the dialog and then calls the matching method of onSureClickListener, so
 * that field must be set before the dialog is shown.
 */
package com.android.jsbcmasterapp.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 隐私协议弹窗：同意或退出
 */
public class SecretDialog extends Dialog {

    /**
     * Must be assigned before either button is tapped, because both click handlers call it
     * directly.
     */
    public OnSureClickListener onSureClickListener;

    public interface OnSureClickListener {
        void onSure();

        void onExit();
    }

    public SecretDialog(Context context, String text) {
        super(context);
        // The back key and taps outside do nothing, so only the two buttons close the dialog.
        setCancelable(false);
        setTitle("隐私政策");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 20, 40, 20);
        ScrollView scrollView = new ScrollView(context);
        TextView textView = new TextView(context);
        textView.setText(text);
        scrollView.addView(textView);
        // A height of 0 with weight 1 gives the scroll view the height the two buttons leave, so
        // long text scrolls while the buttons stay below it.
        layout.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button sure = new Button(context);
        sure.setText("同意");
        sure.setOnClickListener(v -> {
            dismiss();
            onSureClickListener.onSure();
        });
        Button exit = new Button(context);
        exit.setText("退出");
        exit.setOnClickListener(v -> {
            dismiss();
            onSureClickListener.onExit();
        });
        layout.addView(sure);
        layout.addView(exit);
        setContentView(layout);
    }
}
