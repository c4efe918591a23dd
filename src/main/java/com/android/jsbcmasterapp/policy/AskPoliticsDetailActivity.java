/*
 * Hosts one AskPoliticsDetailFragment filling the content area, copying the globalId and status
 * extras into its arguments.
 */
package com.android.jsbcmasterapp.policy;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 问政详情页，承载 AskPoliticsDetailFragment（extras: globalId, status）
 */
public class AskPoliticsDetailActivity extends AppCompatActivity {

    private AskPoliticsDetailFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = new AskPoliticsDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("globalId", getIntent().getStringExtra("globalId"));
        // status defaults to 0 when the extra is missing.
        bundle.putInt("status", getIntent().getIntExtra("status", 0));
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity closes on back only if the fragment finishes it.
        fragment.onBackPress();
    }
}
