/*
 * Shows a saved device's name, UID and password for editing, and either saves the edits directly
 * or, when a new password is typed, logs into the device and asks it to change its password.
 * Confirm checks the input: with no new password it updates the device manager and closes;
 * otherwise it connects, sends a login with the current password after 1 s, shows a non-cancelable
 * dialog and starts a 7 s timeout. The receiver turns device-agent broadcasts into handler
 * messages and flags, and the handler runs the timed change sequence after a successful login. The
 * fields pendingPassword, loginReceived, editPassSuccess, dialog and dialogBuilder are shared
 * between Confirm, the receiver and the handler, and the password-change section stays hidden
 * until an online response of type local arrives.
 */
package com.garnotix.qq9.api.client.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.model.DeviceState;
import com.garnotix.qq9.helper.Logger;
import com.garnotix.qq9.helper.screen.ScreenAdapter;
import com.garnotix.qq9.base.App;
import com.garnotix.qq9.base.BaseActivity;
import com.renvovio.iviewlib.iViewsClient;

public class DetailActivity extends BaseActivity {
	
	
	private EditText nameInput ;
	private EditText uidInput;
	private EditText passwordInput;
	private Button backButton;
	private Button confirmButton;
	private DeviceState device;
	private String originalName;
	private String originalUid;
	private String originalPassword;
	
	private WifiManager wifiManager;
	//修改密码新的密码
	private EditText editPass1Input;
	private EditText editPass2Input;
	//收到设备登录结果标志
	private boolean loginReceived;
	//修改密码成功标志
	private boolean editPassSuccess;
	//新密码，登录设备成功后发送给设备
	public String pendingPassword;
	//修改密码需要
	String currentPassword;
	
	private RelativeLayout passLayout;
	private TextView editPassText;
	private TextView text4;
	//修改密码弹窗
	AlertDialog dialog;
	AlertDialog.Builder dialogBuilder;
	
	/**
	 * Message codes come from the receiver: 1 means login succeeded, 2 means login failed, 55
	 * means the device was seen on the local network.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				// pendingPassword is set by Confirm before the login is sent, so it is non-null
				// only on the password-change path.
				if(pendingPassword != null){
					// Times count from the moment message 1 is handled. If login succeeds at t=2
					// s, the change request goes out at t=3 s, the result dialog appears at t=7 s
					// and the outcome is applied at t=9 s.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// String.getBytes() with no argument encodes with the platform default
							// charset, and the byte length is computed the same way.
							iViewsClient.sendDataEx(iViewsClient.REQUEST_MODIFY_PASSWORD, 0, device.getUid(),pendingPassword.getBytes(), pendingPassword.getBytes().length);
						}
					},1000);
					// By 5 s the edit-password response should have set editPassSuccess. The wait
					// dialog is replaced by the result layout, whose text is swapped for
					// deviceDetials20 when no success was reported.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							View dialogView = LayoutInflater.from(DetailActivity.this).inflate(R.layout.dialog_success, null);
							TextView passSuccessText = (TextView) dialogView.findViewById(R.id.pass_success);
							// Reuses the non-cancelable builder made in Confirm, so the result
							// dialog also cannot be dismissed by the user.
							dialog = dialogBuilder.create();
							dialog.show();
							dialog.setContentView(dialogView);
							if(!editPassSuccess){
								passSuccessText.setText(R.string.deviceDetials20);
							}
						}
					},5000);
					//7秒后根据修改密码结果保存设备或关闭弹窗
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Only this branch stores the new password and name and closes the
							// screen. On failure the old values are kept and the user stays on the
							// page.
							if(editPassSuccess){
								String name = nameInput.getText().toString();
								device.setPassword(pendingPassword);
								device.setName(name);
								App.getDeviceManager().updateDevice(device.getId(), device.getUid(), device.getName(), device.getPassword());
								dialog.dismiss();
								removeActivity();
							}else{
								dialog.dismiss();
							}
							// The device session is ended whether or not the change succeeded.
							iViewsClient.exitDevice(device.getUid());
						}
					},7000);

				}
			}else if(msg.what == 2){
				// Guards against a login failure arriving when no dialog has been created yet.
				if(dialog != null){
					dialog.dismiss();
				}
				Toast.makeText(DetailActivity.this, getResources().getString(R.string.deviceDetials22), Toast.LENGTH_SHORT).show();
			}else if(msg.what == 55){   //检测到局域网有这个设备才显示
				editPassText.setVisibility(View.VISIBLE);
				passLayout.setVisibility(View.VISIBLE);
				text4.setVisibility(View.INVISIBLE);
			}
		}
	};
	
	
	/**
	 * Registered with the app broadcast manager in onCreate and unregistered in onDestroy. Each
	 * branch matches one of the four actions in buildFilter.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.garnotix.qq9.api.device.ClientAgent.ACTION_UPDATE_DEVICE_RESPONSE")){
				handler.removeMessages(-1);
				cancelTimeout();
				String message = intent.getStringExtra("message");
				Logger.info("DetailActivity", "message:"+message);
				if(message.equals("success")){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// After a successful update the confirm button is greyed out until a
							// field changes again.
							setConfirmEnabled(false);
						}
					});
					App.showToast(getString(R.string.deviceDetials21));
				}else{
					App.showToast(getString(R.string.deviceDetials20));
				}
			}else if(action.equals("com.garnotix.qq9.api.device.ClientAgent.ACTION_DEVICE_EDIT_PASSWORD_RESPONSE")){
				Logger.info("DetailActivity", "收到广播 ACTION_DEVICE_EDIT_PASSWORD_RESPONSE");
				boolean success = intent.getBooleanExtra("editPass", false);
				// Only a true result is stored, so once set, editPassSuccess stays true for the
				// rest of this activity's life.
				if(success){
					editPassSuccess = success;
				}
			}else if(action.equals("com.garnotix.qq9.api.device.ClientAgent.ACTION_LOGIN_DEVICE_RESPONSE")){
				// Read by Confirm's 7 s timeout to decide whether the login ever answered,
				// whatever its status.
				loginReceived = true;
				String status = intent.getStringExtra("status");
				if(status.equals("success")){
					handler.sendEmptyMessage(1);
				}else{
					handler.sendEmptyMessage(2);
				}
			}else if(action.equals("com.garnotix.qq9.api.device.ClientAgent.ACTION_DEVICE_ONLINE_RESPONSE")){
				String type = intent.getStringExtra("type");
				// Only a local sighting reveals the password-change section. Other types are
				// ignored.
				if(type.equals("local")){
					handler.sendEmptyMessage(55);
				}
			}
		};
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets up scaling against a 1080×1920 design size before the layout is inflated and
		// adapted.
		ScreenAdapter.init(this, false, 1080, 1920);
		setContentView(R.layout.activity_detail_device);
		ScreenAdapter.adaptActivity(this);
		App.getBroadcastManager().registerReceiver(receiver, buildFilter());
		initViews();
		// loadDevice fills the inputs before setupListeners attaches the text watchers, so the
		// initial fill does not toggle the confirm button.
		loadDevice();
		setupListeners();
	}
	
	private IntentFilter buildFilter(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garnotix.qq9.api.device.ClientAgent.ACTION_UPDATE_DEVICE_RESPONSE");
		filter.addAction("com.garnotix.qq9.api.device.ClientAgent.ACTION_DEVICE_EDIT_PASSWORD_RESPONSE");
		filter.addAction("com.garnotix.qq9.api.device.ClientAgent.ACTION_LOGIN_DEVICE_RESPONSE");
		filter.addAction("com.garnotix.qq9.api.device.ClientAgent.ACTION_DEVICE_ONLINE_RESPONSE");
		return filter;
	}
	
	private void initViews(){
		backButton = (Button) findViewById(R.id.detail_back);	
		confirmButton = (Button)findViewById(R.id.detail_Confirm);
		nameInput = (EditText) findViewById(R.id.detail_name);
		uidInput = (EditText) findViewById(R.id.detail_uid);
		passwordInput = (EditText) findViewById(R.id.detail_pass);
		
		editPass1Input = (EditText)findViewById(R.id.edit_pass1);
		editPass2Input = (EditText)findViewById(R.id.edit_pass2);
		passLayout = (RelativeLayout)findViewById(R.id.pass_layout);
		editPassText = (TextView)findViewById(R.id.edit_pass_text);
		text4 = (TextView)findViewById(R.id.layout_1_text4);
		text4.setVisibility(View.VISIBLE);
		editPassText.setVisibility(View.INVISIBLE);
		passLayout.setVisibility(View.INVISIBLE);

	}
	
	private void loadDevice(){
		device = (DeviceState) getIntent().getSerializableExtra("Device");
		// Without a "Device" extra, a placeholder with id 0 is used so later getUid calls have an
		// object to read from.
		if(device==null){
			device = new DeviceState(0, "", "", "", false);
		}
		// These originals are the baseline for every enable/disable decision on the confirm
		// button.
		originalName = device.getName();
		originalUid = device.getUid();
		originalPassword = device.getPassword();
		
		nameInput.setText(device.getName());
		uidInput.setText(device.getUid());
		passwordInput.setText(device.getPassword());
	}
	
	//输入框提示是否能点击确定按钮
	private void setupListeners(){
		wifiManager = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
		// Starts a device search shortly after setup. A local hit is reported through the online
		// broadcast handled above.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				iViewsClient.searchDevices();
			}
		},100);
		
		nameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each watcher compares only its own field. For example, if the name is changed
				// and then the UID is typed back to its original, confirm is disabled even though
				// the name still differs.
				if(s.toString().equals(originalName) || s.toString().equals("")){
					setConfirmEnabled(false);
				}else{
					setConfirmEnabled(true);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});
		
		uidInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().equals(originalUid) || s.toString().equals("")){
					setConfirmEnabled(false);
				}else{
					setConfirmEnabled(true);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});
		
		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().equals(originalPassword) || s.toString().equals("")){
					setConfirmEnabled(false);
				}else{
					setConfirmEnabled(true);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});
		
		
		//新密码输入框限制点击确定
		editPass1Input.addTextChangedListener(new TextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Clearing a new-password field disables confirm only when none of the three main
				// fields differs from its original, checked through isDeviceChanged.
				if(s.toString().equals("")){
					if(!isDeviceChanged()){
						setConfirmEnabled(false);
					}
				}else{
					setConfirmEnabled(true);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}			
		});
		editPass2Input.addTextChangedListener(new TextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if(s.toString().equals("")){
					if(!isDeviceChanged()){
						setConfirmEnabled(false);
					}
				}else{
					setConfirmEnabled(true);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}			
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(v);
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Confirm(v);
			}
		});
	}

	/**
	 * Enabled state is shown only through clickability, text colour and background. The button's
	 * enabled flag itself is not touched.
	 */
	private void setConfirmEnabled(boolean enabled){
		if(enabled){
			confirmButton.setClickable(true);
			confirmButton.setTextColor(Color.WHITE);
			confirmButton.setBackgroundResource(R.drawable.button0);
		}else{
			confirmButton.setClickable(false);
			confirmButton.setTextColor(0xff333333);
			confirmButton.setBackgroundResource(R.drawable.button1);
		}
	}
	
	/**
	 * True when any of name, UID or password differs from the value loaded in loadDevice.
	 */
	private boolean isDeviceChanged(){
		boolean flag = false;
		if(!nameInput.getText().toString().equals(originalName)) {
			flag = true;
		}
		if(!uidInput.getText().toString().equals(originalUid)){
			flag = true;
		}
		if(!passwordInput.getText().toString().equals(originalPassword)) {
			flag = true;
		}
		return flag;
	}
	
	public void back(View v) {
		removeActivity();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		App.getBroadcastManager().unregisterReceiver(receiver);
		// The session is also ended in onStop, so it is closed whenever the screen leaves the
		// foreground.
		iViewsClient.exitDevice(device.getUid());
	}
	
	protected void onStart() {
		super.onStart();
	}
	
	protected void onStop() {
		super.onStop();
		iViewsClient.exitDevice(device.getUid());
	}

	/**
	 * The checks run in order, name then UID then password, and the first empty one shows its own
	 * message and stops.
	 */
	public void Confirm(View v){
			if(TextUtils.isEmpty(nameInput.getText())){
				Toast.makeText(DetailActivity.this, R.string.deviceDetials4, Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(uidInput.getText())){
				Toast.makeText(DetailActivity.this, R.string.deviceDetials5, Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(passwordInput.getText())){
				Toast.makeText(DetailActivity.this, R.string.deviceDetials6, Toast.LENGTH_SHORT).show();
				return;
			}
			
			String editPass1 = editPass1Input.getText().toString();
			String editPass2 = editPass2Input.getText().toString();
			currentPassword = passwordInput.getText().toString();
			
			// Filling either new-password field switches to the device-side change path, and the
			// two fields must then match.
			if(!TextUtils.isEmpty(editPass1) || !TextUtils.isEmpty(editPass2)){
				//修改密码要连接wifi
				if(wifiManager.getWifiState()!= WifiManager.WIFI_STATE_ENABLED){
					Toast.makeText(DetailActivity.this, R.string.deviceDetials25, Toast.LENGTH_SHORT).show();
					return;
				}
				if(editPass1.equals(editPass2)){
					// Connects first so the delayed login 1 s later has a connection to use.
					App.getDeviceManager().connect(App.getCurrentDevice().getUid());
					//延迟一秒再发送当前密码给设备
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// currentPassword is the password field, not a new-password field.
							iViewsClient.sendDataEx(iViewsClient.REQUEST_LOGIN, 0, device.getUid(), currentPassword.getBytes(), currentPassword.getBytes().length);
						}
					},1000);
					//登录设备成功后发送的新密码
					pendingPassword = editPass1;
					// Reset so the 7 s check below reflects only this attempt.
					loginReceived = false;
					
					dialogBuilder = new AlertDialog.Builder(DetailActivity.this).setCancelable(false);
					View dialogView = LayoutInflater.from(DetailActivity.this).inflate(R.layout.dialog_edit_pass, null);
					dialog = dialogBuilder.create();
					dialog.show();
					// The content view is set after show() so the inflated layout replaces what
					// the alert dialog installs when it is shown.
					dialog.setContentView(dialogView);
					//7秒内没有收到登录结果则提示修改失败
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// This runs at 7 s whatever happened, and dismisses whichever dialog
							// the field holds at that moment.
							dialog.dismiss();
							// With no login reply at all, the connection is dropped and a failure
							// message is shown.
							if(!loginReceived){
								App.getDeviceManager().disconnect(device.getUid());
								Toast.makeText(DetailActivity.this, getResources().getString(R.string.deviceDetials20), Toast.LENGTH_SHORT).show();
							}
						}
					},7000);
				}else{
					Toast.makeText(DetailActivity.this, R.string.deviceDetials19, Toast.LENGTH_SHORT).show();
					return;
				}
			}else{
				// Plain edits are saved to the device manager directly and the screen closes
				// without waiting for a response broadcast.
				String name = nameInput.getText().toString();
				String password = passwordInput.getText().toString();
				device.setPassword(password);
				device.setName(name);
				App.getDeviceManager().updateDevice(device.getId(), device.getUid(), device.getName(), device.getPassword());
				removeActivity();
			}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity, not consumed by a view, hide the soft keyboard on
		// press.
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
