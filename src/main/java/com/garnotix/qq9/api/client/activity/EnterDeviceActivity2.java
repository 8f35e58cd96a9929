/*
 * Lets the user check or edit the name, UID and password of a device passed in the "device" extra,
 * then asks for it to be added. Submitting broadcasts an add-device request carrying a new
 * DeviceInfo and shows a wait dialog. The receiver handles the add-device response: "exist" shows
 * a message, while "success" opens MainActivity and closes this screen.
 */
package com.garnotix.qq9.api.client.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.activity.MainActivity;
import com.garnotix.qq9.api.device.DeviceInfo;
import com.garnotix.qq9.helper.screen.ScreenAdapter;
import com.garnotix.qq9.base.App;
import com.garnotix.qq9.base.BaseActivity;

public class EnterDeviceActivity2 extends BaseActivity{
	
	private EditText nameInput ;
	private EditText uidInput;
	private EditText passwordInput;
	private Button okButton;
	private DeviceInfo device;
	private Toast toast;
	
	private BroadcastReceiver receiver = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The timeout is cancelled for any broadcast this receiver gets, before the action is
			// checked.
			cancelTimeout();
			if(action.equals("com.garnotix.qq9.api.device.ClientAgent.ACTION_ADD_DEVICE_RESPONSE")){
				String message = intent.getStringExtra("message");
				// Message values other than "exist" and "success" change nothing beyond the
				// cancelled timeout.
				if(message.equals("exist")){
					showToast(R.string.adddevice4);
				}else if(message.equals("success")){
					startActivity(new Intent(EnterDeviceActivity2.this, MainActivity.class));
					removeActivity();
				}
			}
		};
	};
		

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenAdapter.init(this, false, 1080, 1920);
		setContentView(R.layout.activity_enter_device);
		ScreenAdapter.adaptActivity(this);
		App.getBroadcastManager().registerReceiver(receiver, buildFilter());
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getBroadcastManager().unregisterReceiver(receiver);
	}
	
	private void initViews(){
		nameInput = (EditText) findViewById(R.id.edit_name);
		uidInput = (EditText) findViewById(R.id.edit_uid);
		passwordInput = (EditText) findViewById(R.id.edit_pass);
		okButton = (Button)findViewById(R.id.ok_text);
		// loadDevice has to run before the inputs are filled, and the extra must hold a device
		// because its getters are called right after.
		loadDevice();
		nameInput.setText(device.getName());
		uidInput.setText(device.getUid());
		passwordInput.setText(device.getPassword());
	}
	
	private IntentFilter buildFilter(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garnotix.qq9.api.device.ClientAgent.ACTION_ADD_DEVICE_RESPONSE");
		return filter;
	}
	
	//获取传入的设备参数
	private void loadDevice(){
		Intent it = this.getIntent();
		device = new DeviceInfo();
		// The extra replaces the freshly built instance, so the field holds whatever was passed
		// in.
		device = (DeviceInfo) it.getSerializableExtra("device");
	}
	
	/**
	 * Takes a View so it can serve as a click handler. It validates the fields in order and stops
	 * at the first failure.
	 */
	public void ok(View v){
		if(TextUtils.isEmpty(nameInput.getText())){
			showToast(R.string.deviceDetials4);
			return;
		}
		if(TextUtils.isEmpty(uidInput.getText())){
			showToast(R.string.deviceDetials5);
			return;
		}
		if(TextUtils.isEmpty(passwordInput.getText())){
			showToast(R.string.deviceDetials6);
			return;
		}
		// The UID must be exactly 20 characters. For example, a 19- or 21-character UID shows
		// deviceDetials24 and nothing is sent.
		if(uidInput.getText().toString().length()!=20){
			showToast(R.string.deviceDetials24);
			return;
		}
		String name = nameInput.getText().toString();
		String password = passwordInput.getText().toString();
		String uid = uidInput.getText().toString();
		
		// This local shadows the field. The constructor takes name, password, uid in that order.
		DeviceInfo device = new DeviceInfo(name, password, uid);
		//发送添加设备请求
		Intent intent = new Intent("com.garnotix.qq9.api.device.ClientAgent.ACTION_ADD_DEVICE_REQUEST");
		intent.putExtra("device", device);
		App.getBroadcastManager().sendBroadcast(intent);
		showWaitDialog("");
	}
	
	public void back(View v){
		removeActivity();
	}
	

    
	/**
	 * Cancels the previous toast first, so rapid repeated errors replace each other instead of
	 * queueing.
	 */
	private void showToast(int resid){
		if(toast!=null){
			toast.cancel();
		}
		toast = Toast.makeText(EnterDeviceActivity2.this, resid, Toast.LENGTH_SHORT);
		toast.show();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Drops any visible toast when the screen loses focus.
		if(toast!=null){
			toast.cancel();
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (event.getAction() == MotionEvent.ACTION_DOWN 
				&& getCurrentFocus() != null 
				&& getCurrentFocus().getWindowToken() != null) {
			mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}
}
