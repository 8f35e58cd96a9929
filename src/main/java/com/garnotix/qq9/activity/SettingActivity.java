/*
 * Settings screen that shows and edits device state held by App.getDeviceState(). It covers the
 * timed-schedule switch, driven by bit 0x100 of the first four arTime entries, and the clean mode,
 * which is kept in the range 1 to 3. refreshState rebuilds both indicators on create and on every
 * start, and the click handlers open other screens or send commands. Actions that talk to the
 * device are allowed only when the login state is 2; otherwise a toast is shown. The clean-mode
 * choice goes through a dialog held in a static field, so one dialog is shared by all instances.
 */
package com.garnotix.qq9.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.api.device.ApiCommand;
import com.garnotix.qq9.base.App;
import com.garnotix.qq9.base.BaseActivity;
import com.garnotix.qq9.helper.Logger;
import com.garnotix.qq9.helper.screen.ScreenAdapter;

/**
 * 设置界面
 *
 */
public class SettingActivity extends BaseActivity {

	private ImageView cleanModeImage;
	private String tag = "SettingActivity";
	private Button arTimeButton;
	private boolean scheduleEnabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化屏幕适配
		ScreenAdapter.init(this, false, 1080, 1920);
		setContentView(R.layout.setting_layout);
		// 初始化屏幕适配
		ScreenAdapter.adaptActivity(this);

		arTimeButton = (Button) findViewById(R.id.layout_2_button_1);
		cleanModeImage = (ImageView) findViewById(R.id.layout_4_image1);

		refreshState();
	}

	void refreshState() {
	    int arTime[] = App.getDeviceState().getArTime();
	    // The switch reads as on when any of the first four entries has bit 0x100 set, so arTime
	    // must hold at least four entries.
	    scheduleEnabled = false;

	    for (int i = 0; i < 4; ++i) {
	        if ((arTime[i] & 0x100) > 0) {
	            scheduleEnabled = true;
	            break;
            }
        }

        arTimeButton.setBackgroundResource(scheduleEnabled ? R.drawable.on_03 : R.drawable.off_03);

		// An out-of-range mode, such as 0, is stored back as 1 before the image is chosen.
		if (App.getDeviceState().getCleanmode() < 1 || App.getDeviceState().getCleanmode() > 3) {
			App.getDeviceState().setCleanmode(1);
		}
		if (App.getDeviceState().getCleanmode() == 1) {
			cleanModeImage.setBackgroundResource(R.drawable.clean_standard0);
		}
		if (App.getDeviceState().getCleanmode() == 2) {
			cleanModeImage.setBackgroundResource(R.drawable.clean_standard1);
		}
		if (App.getDeviceState().getCleanmode() == 3) {
			cleanModeImage.setBackgroundResource(R.drawable.clean_standard2);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// back removes the activity, and the key event is still passed on to the superclass.
			back(null);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshState();
	}

	// 返回上一个activity
	public void back(View v) {
		removeActivity();
	}

	public void click_layout_2(View v) {
		if (App.getDeviceState().getDevLoginState() != 2) {
			Toast.makeText(this, getString(R.string.opera52), Toast.LENGTH_SHORT).show();
		} else {
			App.sendCommand(ApiCommand.TIME_SCHEDULE, 5);
			startActivity(new Intent(this, TimeSchedulingActivity.class));
		}
	}

	// 点击免扰时段
	public void click_layout_3(View v) {
		if(App.getDeviceState().getDevLoginState() != 2){
			Toast.makeText(this, getString(R.string.opera52), Toast.LENGTH_SHORT).show();
		}else{
			// Copies the current no-disturb time so the next screen starts from it.
			MapConfig.confirmedNoDisturbTime = MapConfig.noDisturbTime;
			startActivity(new Intent(this, NotDisturbTimeActivity.class));
		}
	}

	// 清扫模式
	public void click_layout_4(View v) {
		if(App.getDeviceState().getDevLoginState() != 2){
			Toast.makeText(this, getString(R.string.opera52), Toast.LENGTH_SHORT).show();
		}else{
			showCleanModeDialog();
		}
	}

	// 产品指引
	public void click_layout_5(View v) {
		startActivity(new Intent(this, ProductGuideActivity.class));
	}

	public void click_layout_6(View v) {
		startActivity(new Intent(this, HostMainActivity.class));
	}

	// 关于我们
	public void click_layout_8(View v) {
		startActivity(new Intent(this, AboutUsActivity.class));
	}

	public void click_layout_9(View v) {
		startActivity(new Intent(this, HostUpActivity.class));
	}

	// arTimeButton事件处理
	public void click_layout_2_button_1(View v) {
        int [] arTime = App.getDeviceState().getArTime();

        // Flips bit 0x100 on every nonzero entry, and zero entries are skipped and left zero; for
        // example 0x123 becomes 0x23 when turning off, and 0x23 becomes 0x123 when turning on.
        if (scheduleEnabled) {
            boolean isSet = false;

            for (int i = 0; i < 4; ++i) {
                if (arTime[i] == 0) continue;
                arTime[i] &= (~0x100);
                isSet = true;
            }

            // If all four entries are zero, nothing changed, so the button and flag keep their
            // state and no schedule is sent.
            if (isSet) {
                arTimeButton.setBackgroundResource(R.drawable.off_03);
                scheduleEnabled = false;
                TimeSchedulingActivity.sendSchedule();
            }
        } else {
            boolean isSet = false;

            for (int i = 0; i < 4; ++i) {
                if (arTime[i] == 0) continue;
                arTime[i] |= 0x100;
                isSet = true;
            }

            if (isSet) {
                arTimeButton.setBackgroundResource(R.drawable.on_03);
                scheduleEnabled = true;
                TimeSchedulingActivity.sendSchedule();
            }
        }

        // The array is written back to the device state in every case, after any schedule has been
        // sent.
        App.getDeviceState().setArTime(arTime);
    }

	/**
	 * Static, so it outlives this activity and is shared by every instance.
	 */
	public static AlertDialog dialog = null;
	View dialogView;
	RelativeLayout firstOptionLayout;
	RelativeLayout secondOptionLayout;
	RelativeLayout thirdOptionLayout;

	// 显示清扫模式对话框
	void showCleanModeDialog() {
		// A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
		if (dialog == null || !dialog.isShowing()) {
			dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_list_3, null);

			firstOptionLayout = (RelativeLayout) dialogView.findViewById(R.id.layout_2); // 第1个选项布局
			secondOptionLayout = (RelativeLayout) dialogView.findViewById(R.id.layout_3); // 第2个选项布局
			thirdOptionLayout = (RelativeLayout) dialogView.findViewById(R.id.layout_4); // 第3个选项布局

			dialog = new AlertDialog.Builder(this).setCancelable(true).create();
			dialog.show();
			dialog.setContentView(dialogView);

			firstOptionLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Option positions 0 to 2 map to clean modes 1 to 3 in selectCleanMode.
					selectCleanMode(0);
				}
			});
			secondOptionLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectCleanMode(1);
				}
			});
			thirdOptionLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectCleanMode(2);
				}
			});
			// 初始化对话框屏幕适配
			ScreenAdapter.adaptView(dialogView);
		}
	}

	// 选择清扫模式
	void selectCleanMode(int index) {
		// Clearing the field lets the next tap build a fresh dialog.
		dialog.dismiss();
		dialog = null;

		// A command is sent only when the mode changes, and choosing the current mode just closes
		// the dialog; for example, index 2 stores mode 3 and sends CLEAN_STANDARD_2.
		if (App.getDeviceState().getCleanmode() != index + 1) {
			App.getDeviceState().setCleanmode(index + 1);
			if (App.getDeviceState().getCleanmode() == 1) {
				cleanModeImage.setBackgroundResource(R.drawable.clean_standard0);
				App.sendCommand(ApiCommand.CLEAN_STANDARD_0, 5);
			} else if (App.getDeviceState().getCleanmode() == 2) {
				cleanModeImage.setBackgroundResource(R.drawable.clean_standard1);
				App.sendCommand(ApiCommand.CLEAN_STANDARD_1, 5);
			} else if (App.getDeviceState().getCleanmode() == 3) {
				cleanModeImage.setBackgroundResource(R.drawable.clean_standard2);
				App.sendCommand(ApiCommand.CLEAN_STANDARD_2, 5);
			}
		}
		Logger.info(tag, "清扫标准 " + App.getDeviceState().getCleanmode());
	}
}
