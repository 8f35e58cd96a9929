/*
 * Holds the screen's shared state as static fields that activities and the grid adapter read and
 * write. It also has helpers that save text to, and load route points from, files under
 * storageDir. loadPoints fills points and linePath from a saved file and turns coordinates
 * relative to the view centre into view coordinates, so viewWidth and viewHeight must be set
 * before it runs. applyLayoutParams turns a size and an offset into RelativeLayout parameters for
 * a view.
 */
package com.garnotix.qq9.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garnotix.qq9.model.RoutePoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class MapConfig {
	
	public static boolean use24Hour = true;
	public static int gridSize = 40;							//方格初始大小
	public static int textSizeSmall = 12;
	public static int textSizeMedium = 9;
	static float textSize = 16;									//字的大小
	static int scheduleEntry;
	static int confirmedNoDisturbTime;
	static float lineWidth = 3;									//线的宽度
	public static boolean sizeRecorded;
	 
	static int maxSteps = 2;
	static int lineColor = Color.BLUE;
	
	public static int viewWidth;
	public static int viewHeight;
	
	public static float density;
	
	static String storageDir;									//默认保存路径
	static String savedMapName;
	/**
	 * Parallel to states: GridCellAdapter shows one cell per label and reads states at the same
	 * index when mode is 3 or more, so in that case states needs at least labels.length entries.
	 */
	static String[] labels;
	static String[] states;
	static int[] defaultValues = new int[] { 0, 100, 0 };
	static int[] zeroValues = new int[] { 0, 0, 0, 0, 0 };

	static List<RoutePoint> points;		//全部的点
	static int sizeUnit;
	/**
	 * GridCellAdapter reads this value: below 3 it hides the cell buttons, 3 shows on/off images,
	 * and 4 or above shows a drawable or text taken from states.
	 */
	static int mode;									//模式
	static Path linePath;
	static String pathText;								//路径文本
	static String fileName;								//文件名

	static GridCellAdapter adapter;	
	
	static Button[] topButtons = new Button[4];
	static Button[] sideButtons = new Button[10];

	static DisplayMetrics displayMetrics;
	static float[] offsets = { 0, 60, 38 };
	
	static OperateActivity operateActivity;
	static TimeSchedulingActivity timeSchedulingActivity;

	static String[][] groupLabels = new String[3][];

	static int[] groupStates=new int[] { -1,-1,-1,-1,-1,-1};

	static int subScreen = -1;
	static int pendingIndex = -1;
	
	static int noDisturbTime = 1721640;//定时器初始值。
	
	/**
	 * 保存数据到文件
	 *
	 * @param sdata 要保存的数据
	 * @param filename 文件名(不含扩展名)
	 * @return 成功返回1，失败返回-1
	 */
	static int saveText(String sdata, String filename) {

		// Writes storageDir/filename.txt in the platform default charset and replaces any existing
		// content; any exception gives -1.
		String path = MapConfig.storageDir + File.separator + filename + ".txt";
		try {
			OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(path));
			writer.write(sdata);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

			return 1;
	}

	/***
	 * 从文件加载点数据，并生成路径
	 *
	 * @param filename 文件名(不含扩展名)
	 */
	static void loadPoints(String filename) {
		// If opening or reading the file fails, the exception is ignored and parsing uses whatever
		// text was collected; an empty result gives an empty points list and an empty path.
		StringBuilder sb = new StringBuilder();
		try {
			String path = MapConfig.storageDir + File.separator + filename + ".txt";
			FileInputStream in = new FileInputStream(path);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line = "";
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			reader.close();
		} catch (Exception ex) {
		}

		String data = sb.toString();
		data = data.trim();
		String[] lines = data.split("\n");
		linePath = new Path();
		points = new ArrayList<>();
		for (int index = 0; index < lines.length; index++) {
			// Points may be separated by ';' or by line breaks, and each point is 'x,y,state';
			// entries with any other field count are skipped, and a non-numeric field makes
			// parseInt throw NumberFormatException.
			String[] coords = lines[index].split(";");

			for (int i = 0; i < coords.length; i++) {
				String[] pts = coords[i].split(",");
				if (pts.length == 3) {
					int x = Integer.parseInt(pts[0]);
					int y = Integer.parseInt(pts[1]);
					int state = Integer.parseInt(pts[2]);

					// Stored coordinates are relative to the view centre, so with an 800x600 view
					// '10,-20,1' becomes (410, 280).
					x += MapConfig.viewWidth / 2;
					y += MapConfig.viewHeight / 2;
					// The first point starts the path with moveTo, and each later point extends it
					// with lineTo, in file order.
					if(points.size()>0)
						linePath.lineTo(x, y);
					else
						linePath.moveTo(x, y);

					RoutePoint point = new RoutePoint(x, y, state);
					points.add(point);
				}
			}
		}
		pathText = "";

	}

	public static void applyLayoutParams(Context context, View view, float left, float top, float width, float height) {
		// Each size maps to 0 when negative, 1 when zero and 2 when positive, and the switch key
		// is the width code plus ten times the height code. Width -2 with height 120 gives 20, a
		// wrapped width and a height of 120; width 0 with height 0 gives 11, fill both. Key 22
		// matches no case and keeps the exact size built below.
		int widthValue = width < 0 ? 0 : (width > 0 ? 2 : 1);
		int heightValue = height < 0 ? 0 : (height > 0 ? 2 : 1);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams((int) width, (int) height);
		switch (widthValue + heightValue * 10) {
			case 0: // w=-2(wrap),h=-2
				rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				break;
			case 1: // w=-1(fill),h=-2
				rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				break;
			case 2: // w=&,h=-2
				rp = new RelativeLayout.LayoutParams((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
				break;
			case 10:// w=-2(wrap),h=-1
				rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
				break;
			case 11:// w=-1,h=-1
				rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				break;
			case 12: // w=&,h=-1
				rp = new RelativeLayout.LayoutParams((int) width, ViewGroup.LayoutParams.FILL_PARENT);
				break;
			case 20:// w=-2,h=&
				rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) height);
				break;
			case 21:// w=-1,h=&
				rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) height);
				break;
		}
		rp.setMargins((int) left, (int) top, 0, 0);
		view.setLayoutParams(rp);
	}
}
