/*
 * Base fragment adding a slide-in transition helper and a back-key hook that does nothing unless
 * overridden.
 */
package com.android.jsbcmasterapp.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    /**
     * 打开新页面后的切换动画
     */
    public void redirectTransition() {
        getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    /**
     * 宿主 Activity 收到返回键时调用
     */
    public void onBackPress() {
    }
}
