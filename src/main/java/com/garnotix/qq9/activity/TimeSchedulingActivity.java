/*
 * Shows up to four stored schedule slots as a list, lets the user add, edit, delete or switch
 * slots on and off, and sends the whole schedule to the device after each toggle or delete. Each
 * slot is one int from the user info: minutes of the day are held from 4096 upward, the enable
 * flag is 0x100, and a one-shot flag (0x80) plus a 7-bit day mask are in the low byte. refreshList
 * turns the slots into four static string columns and a static count, which the inner adapter
 * reads by row position. sendSchedule packs all four slots into a 16-byte frame with an XOR
 * checksum in the last byte.
 */
package com.garnotix.qq9.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.base.App;
import com.garnotix.qq9.base.BaseActivity;
import com.garnotix.qq9.helper.Logger;
import com.garnotix.qq9.helper.screen.ScreenAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeSchedulingActivity extends BaseActivity {

	// 定义4组数组用来存放各子项内容
	static String[][] listColumns = new String[4][];
	/**
	 * itemCount is the number of listed rows and is read by the adapter's getCount.
	 * selectedPosition tells the editor screen which slot index to write.
	 */
	static int itemCount, selectedPosition;
	private ScheduleAdapter adapter;
	private ListView list;
	private Button addButton;
	private TextView text;
	private int interval = 60;
	/**
	 * A local broadcast with this class-name action makes the list rebuild from the current user
	 * info.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.garnotix.qq9.activity.TimeSchedulingActivity")) {
				refreshList();// 刷新列表显示
			}
		}
	};
	private LocalBroadcastManager broadcastManager;
	private String TAG = "TimeSchedulingActivity";

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		ScreenAdapter.init(this, false, 1080, 1920);
		setContentView(R.layout.time_scheduling_layout);
		ScreenAdapter.adaptActivity(this);
		// Stores this instance in a static field so other screens can reach it.
		MapConfig.timeSchedulingActivity = this;
		text = (TextView) findViewById(R.id.layout_1_Text1);
		list = (ListView) findViewById(R.id.time_list);
		addButton = (Button) findViewById(R.id.ok_text);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		// Registered here and unregistered in onDestroy, so refreshes arrive only while the
		// activity exists.
		broadcastManager.registerReceiver(refreshReceiver, buildIntentFilter());
		refreshList();
	}

	/** 刷新列表显示 */
	void refreshList() {
		MapConfig.subScreen = 1;
		// Example: 08:30, enabled, day mask 0x3e is 510*4096 | 0x100 | 0x3e = 2089278.
		int[] times = App.getUserInfo().getArTime();// 获取全局变量-用户信息中的预约信息
		int count = 0;// 用于统计预约信息不为空的item个数
		for (int i = 0; i < 4; i++) {
			if (times[i] != 0) {
				count++;
			}
		}
		if (count != 0) {// 定时非0，说明有预约，需显示预约列表
			// The add button is hidden once all four slots are non-zero.
			if (count >= 4) {
				addButton.setVisibility(View.INVISIBLE); // 已经添加的定时大于等于4，不能再添加定时
			} else {
				addButton.setVisibility(View.VISIBLE);// 有添加的定时，小于4则还可以继续添加
			}
			list.setVisibility(View.VISIBLE);// 显示定时列表
			text.setText("");// 屏幕中间说明文字设为空
			StringBuilder daysBuilder = new StringBuilder();
			StringBuilder labelBuilder = new StringBuilder();
			StringBuilder timeBuilder = new StringBuilder();
			StringBuilder enabledBuilder = new StringBuilder();
			for (int i = 0; i < 4; i++) {// 4组预约定时，从第1组显示到第四组，遇见为0的项时退出显示
				if (times[i] == 0) {
					break;
				}

				// Bit 0x100 becomes "1" or "0", which getView uses to choose the on or off
				// drawable.
				enabledBuilder.append((times[i] & 0x100) > 0 ? ",1" : ",0");// 读取使能位+
				labelBuilder.append("," + getString(R.string.opera28));// 读取ITEM序号+

				// 读取预约日与时间+
				String str = getDaysText(times[i] & 0xff);

				// The low bits stay below 4096, so dividing recovers the minutes: 2089278 / 4096 =
				// 510, shown as 08:30.
				timeBuilder.append("," + formatTime(times[i] / 4096));

				// 预约For指定日+
				daysBuilder.append("," + str);
			}
			// 预约For指定日
			listColumns[0] = daysBuilder.toString().substring(1).split(",", -1);

			// 时间
			listColumns[1] = timeBuilder.toString().substring(1).split(",");

			// 使能位
			listColumns[2] = enabledBuilder.toString().substring(1).split(",");

			// ITEM序号
			listColumns[3] = labelBuilder.toString().substring(1).split(",");

			// Each column gets one entry per listed slot, so the length of the time column equals
			// the row count.
			itemCount = listColumns[1].length;
			adapter = new ScheduleAdapter(this);// 配置适配器
			list.setAdapter(adapter);// 将适配器中的内容设置到列表中
		} else {// 定时无，说明没预约，需显示空白预约提示
			text.setText(R.string.opera31);
			addButton.setVisibility(View.VISIBLE);
			list.setVisibility(View.INVISIBLE);
		}
	}

	public void back(View v) {
		removeActivity();
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		broadcastManager.unregisterReceiver(refreshReceiver);
	}

	private IntentFilter buildIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.garnotix.qq9.activity.TimeSchedulingActivity");
		return intentFilter;
	}

	/**
	 * Builds the frame from the stored slots. Slot i fills bytes 3i+3 to 3i+5 (day byte, hour,
	 * minute). Zero slots keep day byte 0x00 and 0x7F for hour and minute.
	 */
	public static void sendSchedule() {
		byte[] buffer = new byte[16];
		final int[] times = App.getUserInfo().getArTime();
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = 0x7f;
		}
		buffer[0] = (byte) 0xA5;
		buffer[1] = (byte) 0x08;
		buffer[2] = (byte) 0x1F;
		buffer[3] = (byte) 0x00;
		buffer[4] = (byte) 0x7F;
		buffer[5] = (byte) 0x7F;
		buffer[6] = (byte) 0x00;
		buffer[7] = (byte) 0x7F;
		buffer[8] = (byte) 0x7F;
		buffer[9] = (byte) 0x00;
		buffer[10] = (byte) 0x7F;
		buffer[11] = (byte) 0x7F;
		buffer[12] = (byte) 0x00;
		// The last byte starts at zero so it can accumulate the XOR checksum below.
		buffer[buffer.length - 1] = (byte) 0x00;
		for (int i = 0; i < 4; i++) {
			if (times[i] == 0) {
				continue;
			}
			// Repeating slot, meaning the one-shot flag is clear.
			if ((times[i] & 0x80) == 0) {
				// 转换为对应协议中的预约天数信息
				int mask = (times[i] & 0x7f);
				// Rotates the 7-bit mask right by one, with bit 0 moving to bit 6. Example: 0x41
				// becomes 0x40 | 0x20 = 0x60, and 0x3e becomes 0x1f.
				mask = ((mask & 0x01) > 0 ? (0x40 | (mask >> 1))
						: (0x3f & (mask >> 1)));

				// 对应协议中的使能位,设置bit7
				mask = ((times[i] & 0x100) > 0 ? (0x80 | mask) : (0x7f & mask));
				buffer[3 * i + 3] = (byte) (mask & 0xff);
				// Example: 510 minutes gives hour byte 8 and minute byte 30.
				buffer[(3 * i) + 3 + 1] = (byte) (times[i] / 4096 / 60);
				buffer[(3 * i) + 3 + 2] = (byte) (times[i] / 4096 % 60);
			} else {// 设置为单次通知
				// One-shot slot: the target day is today if the slot time is still ahead of the
				// current clock, otherwise tomorrow.
				int mask;

				Calendar c = Calendar.getInstance();
				Date date = new Date();
				SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
				String sysDate = format.format(date);
				String sys[] = sysDate.split(":");
				int mHour = Integer.parseInt(sys[0]);
				int mMinute = Integer.parseInt(sys[1]);

				int mDay = c.get(Calendar.DAY_OF_WEEK);
				// Calendar counts Sunday as 1. This remaps to Monday=1 through Sunday=7.
				mDay = (mDay == Calendar.SUNDAY ? 7 : mDay - 1);

				int slotHour = times[i] / 4096 / 60;
				int slotMinute = times[i] / 4096 % 60;

				// A slot equal to the current hour and minute counts as already passed, so it goes
				// to tomorrow (2).
				int isToOrTom = ((slotHour > mHour) ? 1
						: ((slotHour == mHour) ? ((slotMinute > mMinute) ? 1
								: 2) : 2));

				if (isToOrTom == 1) {
					int days = times[i] & 0x7f;
					mDay -= 1;
					// Sets the bit for the chosen weekday (Monday is bit 0) and ORs in the rotated
					// stored day bits.
					mask = (1 << mDay) | ((days & 0x01) > 0 ? (0x40 | (days >> 1))
							: (0x3f & (days >> 1)));
					mask = ((times[i] & 0x100) > 0 ? (0x80 | mask) : (0x7f & mask));
					buffer[3 * i + 3] = (byte) (mask & 0xff);
					// The hour byte also gets bit 5 set for one-shot slots.
					buffer[(3 * i) + 3 + 1] = (byte) (slotHour | (0x01 << 5));
					buffer[(3 * i) + 3 + 2] = (byte) (slotMinute);
				} else {
					// Sunday (7) wraps to Monday (1). Example: Sunday 22:00 with slot 07:00
					// targets Monday, so the day bit is 0x01.
					mDay = (mDay + 1 > 7 ? 1 : mDay + 1);
					int days = times[i] & 0x7f;
					mDay -= 1;
					mask = (1 << mDay) | ((days & 0x01) > 0 ? (0x40 | (days >> 1))
							: (0x3f & (days >> 1)));
					mask = ((times[i] & 0x100) > 0 ? (0x80 | mask) : (0x7f & mask));
					buffer[3 * i + 3] = (byte) (mask & 0xff);
					buffer[(3 * i) + 3 + 1] = (byte) (slotHour | (0x01 << 5));
					buffer[(3 * i) + 3 + 2] = (byte) (slotMinute);
				}

			}
		}
		// XORs bytes 0 to 14 into byte 15.
		for (int i = 0; i < buffer.length - 1; i++) {
			buffer[buffer.length - 1] = (byte) ((buffer[buffer.length - 1] ^ buffer[i]) & 0xFF);
		}
		App.sendDataIfLoggedIn(buffer, buffer.length);
	}

	/**
	 * 开始添加预约信息(先检查设备登录状态)
	 */
	void startAddTime() {
		// Adding is allowed only when the device login state is 2. Otherwise a toast is shown.
		if (App.getUserInfo().getDevLoginState() != 2) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.opera52), Toast.LENGTH_SHORT).show();
		} else {
			Logger.info(TAG, "添加预约 ");
			MapConfig.scheduleEntry = 0x2D037F;
			// Points the editor at the index just past the listed entries, which is the first free
			// slot.
			selectedPosition = itemCount;
			startActivity(new Intent(this, TimeSetting.class));
		}
	}

	/*** 获取预约For指定日 ***/
	String getDaysText(int daysMask) {
		// The one-shot flag gives an empty string. Exact masks 0x7f, 0x3e and 0x41 get their own
		// strings, and any other mask falls back to opera18.
		String str = getString(R.string.opera18);
		if ((daysMask & 0x80) > 0) {
			str = "";
		} else if (daysMask == (0x7f)) {
			str = getString(R.string.opera19);
		} else if (daysMask == (0x3e)) {
			str = getString(R.string.opera20);
		} else if (daysMask == (0x41)) {
			str = getString(R.string.opera21);
		}
		return str;
	}

	/**
	 * In 12-hour mode, hour 0 shows as 12 with the opera13 prefix, and 13:45 shows as 01:45 with
	 * the opera12 prefix. 24-hour mode has no prefix.
	 */
	private String formatTime(int totalMinutes) {
		StringBuilder builder = new StringBuilder();
		int hour = totalMinutes / 60;
		String minString = String.format("%02d",
				Integer.valueOf(totalMinutes % 60));
		int hourInt = hour;
		if (!MapConfig.use24Hour) {
			hourInt = hourInt % 12 == 0 ? 12 : hourInt % 12;
		}
		String hourStr = String.format("%02d", Integer.valueOf(hourInt));
		if (!MapConfig.use24Hour) {
			if (hour >= 12) {
				builder.append(getString(R.string.opera12));
			} else {
				builder.append(getString(R.string.opera13));
			}
		}
		builder.append(hourStr + ":" + minString);
		return builder.toString();
	}

	public void addtime(View v) {
		startAddTime();
	}

	/**
	 * Flips the enable bit of one slot, saves it, sends the full schedule and redraws. Positions
	 * of 4 or more are ignored.
	 */
	void toggleItem(int position) {
		Log.i(TAG, "ListButtonsLongClicked  ++" + position);
		if (position < 4) {// time[]代表4组定时，有效位时从上往下，遇见无效项，则停止遍历
			int[] times = App.getUserInfo().getArTime();
			times[position] = times[position] ^ 0x100;
			if ((times[position] & 0x100) > 0) {
				Logger.info(TAG, "aaaa");
			} else {
				Logger.info(TAG, "bbbb");
			}
			App.getUserInfo().setArTime(times);
			sendSchedule();
			refreshList();// 刷新列表显示
		}

	}

	/**
	 * Passes the slot's stored value and index to the editor screen.
	 */
	void editItem(int position) {
		Log.i(TAG, "ListViewClicked  ++" + position);
		if (position < 4) {// time[]代表4组定时，有效位时从上往下，遇见无效项，则停止遍历
			MapConfig.scheduleEntry = App.getUserInfo().getArTime()[position];
			selectedPosition = position;
			startActivity(new Intent(this, TimeSetting.class));
		}
	}

	public void confirmDelete(int position) {
		Log.i(TAG, "ListButtonsLongClicked" + position);
		showConfirmDialog(getString(R.string.opera66), 2, position);
	}

	/**
	 * The positive button only closes the dialog. When mode is greater than 1, the negative button
	 * deletes the slot.
	 */
	private void showConfirmDialog(String message, int mode,
			final int position) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(message);
		alert.setPositiveButton(getString(R.string.opera68),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		if (mode > 1) {
			alert.setNegativeButton(getString(R.string.opera67),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							int[] times_temp = App.getUserInfo().getArTime();
							// Shifts later slots up and zeroes the last one, keeping the non-zero
							// slots packed from index 0 so refreshList's stop at the first zero
							// still lists them all.
							for (int i = position; i < 4; i++) {
								times_temp[i] = (i == 3 ? 0 : times_temp[i + 1]);
								Log.i(TAG, "预约清扫时间：" + times_temp);
							}
							App.getUserInfo().setArTime(times_temp);
							// 刷新列表显示
							refreshList();
							sendSchedule();
						}
					});
		}
		alert.show();
	}

	/**
	 * Reads the static columns and count that refreshList fills, so it must be set after those
	 * columns are rebuilt.
	 */
	public class ScheduleAdapter extends BaseAdapter {
		private Context context;

		public ScheduleAdapter(Context context) {
			this.context = context;
		}

		/*
		 * 列表长度
		 */
		@Override
		public int getCount() {
			return itemCount;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			if (v == null) {
				holder = new ViewHolder();
				v = LayoutInflater.from(TimeSchedulingActivity.this).inflate(
						R.layout.time_list_item, null);
				holder.titleText = ((TextView) v.findViewById(R.id.layout_1_Text1));
				holder.timeText = ((TextView) v
						.findViewById(R.id.layout_1_Text2));
				holder.daysText = ((TextView) v
						.findViewById(R.id.layout_1_Text3));
				holder.toggleButton = ((Button) v
						.findViewById(R.id.layout_1_image1));
				ScreenAdapter.adaptView(v);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			// Listeners are rebound on every call because a recycled view would otherwise keep an
			// earlier row's position.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((TimeSchedulingActivity) context).editItem(position);
				}
			});
			v.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					((TimeSchedulingActivity) context)
							.confirmDelete(position);
					return true;
				}
			});
			holder.toggleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((TimeSchedulingActivity) context).toggleItem(position);
				}
			});
			// Row fields map as: titleText from column 3, timeText from the time column, daysText
			// from the day column.
			holder.titleText.setText(listColumns[3][position]);
			holder.timeText.setText(listColumns[1][position]);
			holder.daysText.setText(listColumns[0][position]);
			// Column 2 holds "1" or "0" from the enable bit.
			holder.toggleButton
					.setBackgroundResource(listColumns[2][position].equals("1") ? R.drawable.on_03
							: R.drawable.off_03);
			return v;
		}

		class ViewHolder {
			TextView titleText;
			TextView timeText;
			TextView daysText;
			Button toggleButton;
		}
	}
}
