/*
 * Shows a fixed maintenance screen scaled to a 1080 x 1920 design by ScreenAdapter, and its back
 * handler closes every activity through removeAllActivity.
 */
package com.garnotix.qq9.activity;

import android.os.Bundle;
import android.view.View;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.base.BaseActivity;
import com.garnotix.qq9.helper.screen.ScreenAdapter;

public class MaintenanceActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenAdapter.init(this, false, 1080, 1920);
        setContentView(R.layout.maintenance_layout);
        ScreenAdapter.adaptActivity(this);
    }

    public void back(View v) {
        removeAllActivity();
    }
}
