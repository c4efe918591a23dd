/*
 * Works out the soft keyboard's height on each layout pass from how far the visible window frame
 * falls short of the root view's height. It tells the listener only when that height changes.
 */
package com.android.jsbcmasterapp.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的弹出和收起，只在状态或高度变化时回调
 */
public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    private View rootView;
    private OnKeyboardStateChangeListener listener;
    /**
     * Starts at 0, so a first layout pass without a keyboard sends no callback.
     */
    private int lastHeight;

    public static KeyboardWatcher get() {
        return new KeyboardWatcher();
    }

    public KeyboardWatcher init(Activity activity, View rootView, OnKeyboardStateChangeListener listener) {
        this.rootView = rootView;
        this.listener = listener;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return this;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = rootView.getRootView().getHeight();
        int keyboardHeight = screenHeight - visible.bottom;
        // 不足屏幕高度 1/4 的差值是导航栏等，不算软键盘
        if (keyboardHeight < screenHeight / 4) {
            keyboardHeight = 0;
        }
        if (keyboardHeight != lastHeight) {
            lastHeight = keyboardHeight;
            listener.onKeyboardStateChange(keyboardHeight > 0, keyboardHeight);
        }
    }
}
