/*
 * Stand-in for the multi-image-selector library (not served by a registry): the builder the app calls, opening
 * MultiImageSelectorActivity, which answers RESULT_OK with the chosen paths as the ArrayList extra "select_result".
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class MultiImageSelector {

    static final String EXTRA_COUNT = "max_select_count";
    static final String EXTRA_MULTI = "multi";
    static final String EXTRA_ORIGIN = "default_list";
    public static final String EXTRA_RESULT = "select_result";

    private int count = 9;
    private boolean multi;
    private ArrayList<String> origin;

    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector();
    }

    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    public MultiImageSelector multi() {
        multi = true;
        return this;
    }

    public MultiImageSelector origin(ArrayList<String> origin) {
        this.origin = origin;
        return this;
    }

    /**
     * Opens the picker without the storage-permission check that the library's start makes before
     * starting it.
     */
    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MultiImageSelectorActivity.class)
                .putExtra(EXTRA_COUNT, count).putExtra(EXTRA_MULTI, multi)
                .putStringArrayListExtra(EXTRA_ORIGIN, origin), requestCode);
    }
}
