/*
 * Splash screen that sets up fonts, the background and the app storage folder. It then runs a
 * counter to 150 on a worker thread, and each step posts message 100 to a main-thread Handler. The
 * Handler opens MainActivity and removes this activity once the count reaches 150. The counter
 * field progress is written by the thread and read by the handler.
 */
package com.garnotix.qq9.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.base.BaseActivity;
import com.garnotix.qq9.helper.screen.ScreenAdapter;

import java.io.File;

/**
 * 程序启动界面读条
 *
 */
public class SplashActivity extends BaseActivity {

	private int progress;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= 21)
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

		// 初始化屏幕适配
		ScreenAdapter.init(this, false, 1080, 1920);
		setContentView(R.layout.splash_activity);
		// 初始化屏幕适配
		ScreenAdapter.adaptActivity(this);

		TextView texv1 = (TextView) findViewById(R.id.layout_1_Text1);
		TextView texv2 = (TextView) findViewById(R.id.layout_1_Text2);
		TextView texv3 = (TextView) findViewById(R.id.layout_1_Text3);
		Typeface fontFace = Typeface.createFromAsset(getAssets(), "FZLTCXHJ.TTF");
		texv2.setTypeface(fontFace);
		texv3.setTypeface(fontFace);

		// 背景
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.layout_back);
		backLayout.setBackgroundResource(R.drawable.splash_bg);

		MapConfig.pathText="";

        // Falls back to the app cache directory when external storage is not mounted.
        File root = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ? Environment.getExternalStorageDirectory() : getCacheDir();
		MapConfig.storageDir = root.getAbsolutePath() + File.separator + getResources().getString(R.string.APPName);
		File file = new File(MapConfig.storageDir);
		if (!file.exists()) {
			// mkdir creates only the last folder in the path, so the parent must already exist.
			file.mkdir(); // 创建应用的存储文件夹
		}

		// 开启读条线程
		Thread readThread = new Thread() {
			@Override
			public void run() {
				while (true) {
					// At one step per 20 ms sleep, reaching 150 takes at least about 3 seconds.
					if (progress < 150) {
						try {
							sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						progress = progress + 1; // 读条前进
						handler.sendEmptyMessage(100); // 发送消息
					} else {
						break;
					}
				}
			}
		};
		readThread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fonts and background are applied again each time the screen resumes, repeating the work
		// done in onCreate.
		TextView texv1 = (TextView) findViewById(R.id.layout_1_Text1);
		TextView texv2 = (TextView) findViewById(R.id.layout_1_Text2);
		TextView texv3 = (TextView) findViewById(R.id.layout_1_Text3);
		Typeface fontFace = Typeface.createFromAsset(getAssets(), "FZLTCXHJ.TTF");
		texv2.setTypeface(fontFace);
		texv3.setTypeface(fontFace);

		// 背景
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.layout_back);
		backLayout.setBackgroundResource(R.drawable.splash_bg);
	}

	// 消息处理器，接收读条线程的消息
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				// MainActivity is started once the handler sees progress at 150, the value that
				// ends the loop, unless the splash was left or a queued message already started it.
				if (progress == 150 && !isFinishing()) {
					startActivity(new Intent(SplashActivity.this, MainActivity.class));
					removeActivity();
				}
			}
		}
	};
}
