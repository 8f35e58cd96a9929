/*
 * Shows a fixed cleanup screen: ScreenAdapter is initialized before the layout is set and adapts
 * it after inflation, and back(View) closes the screen through removeActivity.
 */
package com.garnotix.qq9.activity;

import android.os.Bundle;
import android.view.View;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.base.BaseActivity;
import com.garnotix.qq9.helper.screen.ScreenAdapter;

public class HostCleanupActivity extends BaseActivity {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ScreenAdapter.init(this, false, 1080, 1920);
    setContentView(R.layout.host_cleanup_layout);
    ScreenAdapter.adaptActivity(this);
  }


  public void back(View v) {
    removeActivity();
  }
}
