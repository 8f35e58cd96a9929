/*
 * Shows a fixed how-it-works page using how_work_layout, after the same ScreenAdapter setup the
 * other screens use. back closes the screen through BaseActivity's removeActivity, with no data
 * loaded or saved.
 */
package com.garnotix.qq9.activity;

import android.os.Bundle;
import android.view.View;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.base.BaseActivity;
import com.garnotix.qq9.helper.screen.ScreenAdapter;

/**
 * 如何工作
 */
public class HowWorkActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenAdapter.init(this, false, 1080, 1920);
        setContentView(R.layout.how_work_layout);
        ScreenAdapter.adaptActivity(this);
    }


    public void back(View view) {
        removeActivity();
    }
}
