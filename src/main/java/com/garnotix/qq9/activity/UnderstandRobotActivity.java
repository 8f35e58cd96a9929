/*
 * Static help screen that sets up its layout through ScreenAdapter and does nothing else but close
 * itself.
 */
package com.garnotix.qq9.activity;

import android.os.Bundle;
import android.view.View;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.base.BaseActivity;
import com.garnotix.qq9.helper.screen.ScreenAdapter;

public class UnderstandRobotActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenAdapter.init(this, false, 1080, 1920);
        setContentView(R.layout.understand_robot_layout);
        ScreenAdapter.adaptActivity(this);
    }

    /**
     * The View argument is not read; removeActivity from BaseActivity closes the screen.
     */
    public void back(View view) {
        removeActivity();
    }
}
