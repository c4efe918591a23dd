/*
 * Callback from KeyboardWatcher; keyboardHeight is 0 whenever isShow is false.
 */
package com.android.jsbcmasterapp.utils;

public interface OnKeyboardStateChangeListener {

    void onKeyboardStateChange(boolean isShow, int keyboardHeight);
}
