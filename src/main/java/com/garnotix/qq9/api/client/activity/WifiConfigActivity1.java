package com.garnotix.qq9.api.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.base.BaseActivity;

/**
 * First screen of a Wi-Fi setup flow. Next opens WifiConfigActivity2 on top of this screen, and
 * Cancel closes it through removeActivity.
 */
public class WifiConfigActivity1 extends BaseActivity{

	private Button cancelButton;
	private Button nextButton;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_config1);
		cancelButton = (Button) findViewById(R.id.config1_cancel);
		nextButton = (Button) findViewById(R.id.config1_next);
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen is not finished, so going back from the second step returns here.
				startActivity(new Intent(WifiConfigActivity1.this, WifiConfigActivity2.class));
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeActivity();
			}
		});
	}
}
