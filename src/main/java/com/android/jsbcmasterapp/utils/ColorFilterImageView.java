/*
 * Darkens its image while pressed. The view system calls setPressed on touch, and this override
 * multiplies the pixels by gray, then removes the filter on release.
 */
package com.android.jsbcmasterapp.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按下时加灰色滤镜的 ImageView
 */
public class ColorFilterImageView extends ImageView {

    public ColorFilterImageView(Context context) {
        super(context);
    }

    public ColorFilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed) {
            setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
        } else {
            // This also removes any color filter that was set elsewhere.
            clearColorFilter();
        }
    }
}
