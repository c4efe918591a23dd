/*
 * Guide step that stores the current version code under guide_init, then opens MainActivity with
 * the pushdata extra passed along and finishes itself, so back does not return here.
 */
package com.android.jsbcmasterapp.moduleconfig;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.jsbcmasterapp.utils.Utils;

/**
 * 新手引导：记下已引导的版本号后进入主页面
 */
public class GuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.saveIntData(this, "guide_init", Utils.obtainVersionCode(this));
        startActivity(new Intent(this, MainActivity.class).putExtra("pushdata", getIntent().getStringExtra("pushdata")));
        finish();
    }
}
