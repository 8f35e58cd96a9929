/*
 * Last Wi-Fi setup screen, opened by WifiConfigActivity2 once a device UID has been found. It
 * shows the wifi_config3 layout, and its single button opens MainActivity.
 */
package com.garnotix.qq9.api.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.activity.MainActivity;
import com.garnotix.qq9.base.BaseActivity;

public class WifiConfigActivity3 extends BaseActivity {
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.wifi_config3);
	doneButton = (Button) findViewById(R.id.config3_button);
	doneButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// MainActivity is singleTask, so starting it also closes this screen.
		Intent intent = new Intent(WifiConfigActivity3.this, MainActivity.class);
		startActivity(intent);
	    }
	});
    }

}
