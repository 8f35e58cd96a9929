/*
 * Fills a grid with one cell per entry in MapConfig.labels. Each cell pairs a text label with a
 * button whose look depends on MapConfig.mode and MapConfig.states. Both views share one click
 * listener, which reads the cell position from the view's tag and passes it to
 * MapFilesActivity.onItemTap, so the activity given to the constructor must be a MapFilesActivity.
 */
package com.garnotix.qq9.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.base.App;

@SuppressLint("NewApi")
public class GridCellAdapter extends BaseAdapter {

	private Activity activity;
	private static LayoutInflater inflater = null;
	private View.OnClickListener clickListener;

	public GridCellAdapter(Activity a) {
		activity = a;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 图片、文字项目的单击事件
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Tags decode as position * 2 for the label and position * 2 + 1 for the button,
				// so position 3 gives 6 and 7; parseInt throws if a tag is not numeric.
				int tag = Integer.parseInt(v.getTag().toString());
				((MapFilesActivity) activity).onItemTap(tag);

			}
		};
	}

	@Override
	public int getCount() {
		return MapConfig.labels.length;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 获取显示的组件
		View view = inflater.inflate(R.layout.listcell, null);
		
		// 获取按钮
		Button button = (Button) view.findViewById(R.id.list_button);
		
		//设置按钮背景。
		if (MapConfig.mode >= 4) {
			String s = MapConfig.states[position];
			//含有"."时是一个代表图片的文件名，去掉扩展名后作为drawable名称
			if(s.contains(".")){
				// The drawable name is the text before the first dot, so 'lamp.png' gives 'lamp';
				// getIdentifier returns 0 when no such drawable exists.
				String key = s.substring(0, s.indexOf("."));

				int iconId = MapConfig.operateActivity.getResources().getIdentifier(key, "drawable", App.getInstance().getPackageName());//获取图片id
				button.setBackgroundResource(iconId);
			}else{
				//否则直接显示文字本身。
				button.setText(s);
				button.setBackgroundColor(Color.TRANSPARENT);
				button.setTextColor(Color.BLACK);
				button.setPadding(0, 0, 0, 0);
				button.setTextSize(25.0F);
			}
		} else if (MapConfig.mode == 3) {
			//mode==3:根据状态显示开/关图片
			button.setBackgroundResource((MapConfig.states[position].equals("1")) ? R.drawable.on1 : R.drawable.off1);
		} else {
			//mode 小于3时，中间的按钮都是隐藏的。
			button.setVisibility(View.INVISIBLE);
		}

		button.setTag(((position * 2 + 1)) + ""); 
		button.setOnClickListener(clickListener);

		// 设置文本
		TextView text = (TextView) view.findViewById(R.id.list_item);
		text.setText(MapConfig.labels[position]);
		// 设置文本项目的标识
		text.setTag((position * 2) + "");
		text.setOnClickListener(clickListener);

		return view;
	}

}
