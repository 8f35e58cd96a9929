/*
 * Guide menu: each click_layout_N handler opens one help screen, and a toggle flips the static
 * userInfoUp flag. onCreate reads the flag from the config preferences, defaulting to true when it
 * was never saved. Toggling changes it only in memory until onDestroy writes it back with apply.
 */
package com.garnotix.qq9.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.base.BaseActivity;
import com.garnotix.qq9.helper.screen.ScreenAdapter;

/**
 * 产品指南
 */

public class ProductGuideActivity extends BaseActivity {
    /**
     * Static, so other classes in the package can read the current setting while this screen is
     * open.
     */
    static boolean userInfoUp = false;
    private Button toggleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenAdapter.init(this, false, 1080, 1920);
        setContentView(R.layout.product_guide_activity);
        ScreenAdapter.adaptActivity(this);
        // The saved value, as OperateActivity loads it: this screen can be restored first.
        userInfoUp = getSharedPreferences("config", 0).getBoolean("QQ9_HOST_UserInfoUp", true);
        // Both branches look up the same button; only the drawable differs.
        if (userInfoUp) {
            toggleButton = (Button) findViewById(R.id.layout_10_layout_1);
            toggleButton.setBackgroundResource(R.drawable.on_03);
        } else {
            toggleButton = (Button) findViewById(R.id.layout_10_layout_1);
            toggleButton.setBackgroundResource(R.drawable.off_03);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Written only here, so a toggle is lost if the process dies without onDestroy running.
        SharedPreferences.Editor editor = getSharedPreferences("config", 0).edit();
        editor.putBoolean("QQ9_HOST_UserInfoUp", userInfoUp);
        editor.apply();
    }

    public void back(View view) {
        removeActivity();
    }

    public void click_layout_2(View view) {
        Intent intent = new Intent(this, UnderstandRobotActivity.class);
        startActivity(intent);
    }

    public void click_layout_3(View view) {
        Intent intent = new Intent(this, BeginUseActivity.class);
        startActivity(intent);
    }

    public void click_layout_4(View view) {
        Intent intent = new Intent(this, HowWorkActivity.class);
        startActivity(intent);
    }

    public void click_layout_5(View view) {
        Intent intent = new Intent(this, HostCleanupActivity.class);
        startActivity(intent);
    }

    public void click_layout_6(View view) {
        Intent intent = new Intent(this, WhatVirtualWallActivity.class);
        startActivity(intent);
    }

    public void click_layout_7(View view) {
        Intent intent = new Intent(this, MaintenanceActivity.class);
        startActivity(intent);
    }

    public void click_layout_8(View view) {
        Intent intent = new Intent(this, TroubleClearingActivity.class);
        startActivity(intent);
    }

    public void click_layout_9(View view) {
        Intent intent = new Intent(this, FAQActivity.class);
        startActivity(intent);
    }

    public void click_layout_10_button_1(View view) {
        // Flips the flag and the drawable together so they stay in step; nothing is saved at this
        // point.
        if (userInfoUp) {
            toggleButton.setBackgroundResource(R.drawable.off_03);
            userInfoUp = false;
        } else {
            toggleButton.setBackgroundResource(R.drawable.on_03);
            userInfoUp = true;
        }
    }
}
