/*
 * Shows the remaining hours and the percentage left for three consumables: the roll brush, the
 * side brush and the HEPA filter. Each value is worked out from the running time held by
 * App.getDevice() against a limit of 300, 200 or 150 hours. refreshTimes redraws all six values on
 * create, on every onStart, and whenever a local broadcast with the ConsumableActivity action
 * arrives, so times changed on the detail screens show here. Tapping a consumable opens its detail
 * activity, and the buy button opens a store page. onDestroy saves the three times into the
 * "config" preferences.
 */
package com.garnotix.qq9.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.base.App;
import com.garnotix.qq9.base.BaseActivity;
import com.garnotix.qq9.helper.screen.ScreenAdapter;

/**
 * 统计主界面
 */
public class HostMainActivity extends BaseActivity {
    private TextView rollBrushPercentText, rollBrushHoursText;//滚刷
    private TextView sideBrushPercentText, sideBrushHoursText;//边刷
    private TextView hepaPercentText, hepaHoursText;//HEPA
    private Button buyButton;

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Registered with LocalBroadcastManager in onCreate and removed in onDestroy. Only the
     * ConsumableActivity action causes a redraw, and it is posted through runOnUiThread so the
     * TextViews are touched only on the UI thread.
     */
    private BroadcastReceiver consumableReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.garnotix.qq9.activity.ConsumableActivity")){
                HostMainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshTimes();
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenAdapter.init(this, false, 1080, 1920);
        setContentView(R.layout.host_main);
        ScreenAdapter.adaptActivity(this);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The manager keeps this receiver, and through it this activity, until onDestroy
        // unregisters it.
        localBroadcastManager.registerReceiver(consumableReceiver, buildIntentFilter());

        //字体
        Typeface typeface0 = Typeface.createFromAsset(getAssets(), "FZLTCXHJ.TTF");
        Typeface typeface1 = Typeface.createFromAsset(getAssets(), "FZLTHJ.TTF");
        rollBrushHoursText = (TextView) findViewById(R.id.layout_2_text4);
        rollBrushPercentText = (TextView) findViewById(R.id.layout_2_text6);
        sideBrushHoursText = (TextView) findViewById(R.id.layout_3_text4);
        sideBrushPercentText = (TextView) findViewById(R.id.layout_3_text6);
        hepaHoursText = (TextView) findViewById(R.id.layout_4_text4);
        hepaPercentText = (TextView) findViewById(R.id.layout_4_text6);
        buyButton = (Button) findViewById(R.id.layout_buy);
        //字体
        rollBrushHoursText.setTypeface(typeface1);
        rollBrushPercentText.setTypeface(typeface1);
        sideBrushHoursText.setTypeface(typeface1);
        sideBrushPercentText.setTypeface(typeface1);
        hepaHoursText.setTypeface(typeface1);
        hepaPercentText.setTypeface(typeface1);
        buyButton.setTypeface(typeface1);
        // Fills the six values right after the views are found, since refreshTimes writes to all
        // of them.
        refreshTimes();
    }

    private IntentFilter buildIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.garnotix.qq9.activity.ConsumableActivity");

        return intentFilter;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible again, for example after returning from a
        // detail screen where a reset changed a time.
        refreshTimes();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        localBroadcastManager.unregisterReceiver(consumableReceiver);
        // Saves the latest device times under fixed keys in the private "config" preferences.
        // apply() writes in the background, so onDestroy does not wait on storage.
        SharedPreferences.Editor editor = getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        editor.putInt("QQ9_HOST_RollBrushTime", App.getDevice().getRollBrushTime());
        editor.putInt("QQ9_HOST_SideBrushTime", App.getDevice().getSideBrushTime());
        editor.putInt("QQ9_HOST_HEPATime", App.getDevice().getHEPATime());
        editor.apply();
    }

    /**
     * For each consumable, the hours left are the limit minus the used time, or 0 once the time
     * passes the limit. The percent left is those hours times 100, divided by the limit with
     * integer division. For the roll brush with limit 300, a time of 120 gives 180 hours and
     * 18000/300 = 60 percent. A time of 1 gives 299 hours and 29900/300 = 99, truncated. A time of
     * 301 gives 0 and 0.
     */
    void refreshTimes() {
        int i = App.getDevice().getRollBrushTime();
        if (i > 300) {
            i = 0;
        } else {
            i = 300 - i;
        }
        int j = App.getDevice().getRollBrushTime();
        if (j > 300) {
            j = 0;
        } else {
            j = (300 - j) * 100 / 300;
        }
        rollBrushHoursText.setText(String.valueOf(i));
        rollBrushPercentText.setText(String.valueOf(j));

        // The side brush uses a 200-hour limit, so a time of 50 gives 150 hours and 15000/200 = 75
        // percent.
        i = App.getDevice().getSideBrushTime();
        if (i > 200) {
            i = 0;
        } else {
            i = 200 - i;
        }
        j = App.getDevice().getSideBrushTime();
        if (j > 200) {
            j = 0;
        } else {
            j = (200 - j) * 100 / 200;
        }
        sideBrushHoursText.setText(String.valueOf(i));
        sideBrushPercentText.setText(String.valueOf(j));

        // The HEPA filter uses a 150-hour limit, so a time of 100 gives 50 hours and 5000/150 = 33
        // percent, truncated.
        i = App.getDevice().getHEPATime();
        if (i > 150) {
            i = 0;
        } else {
            i = 150 - i;
        }
        j = App.getDevice().getHEPATime();
        if (j > 150) {
            j = 0;
        } else {
            j = (150 - j) * 100 / 150;
        }
        hepaHoursText.setText(String.valueOf(i));
        hepaPercentText.setText(String.valueOf(j));
    }


    public void back(View view) {
        removeActivity();
    }

    public void click_RollsBrush(View v) {
        Intent intent = new Intent(this, HostRollsBrush.class);
        startActivity(intent);
    }

    public void click_SideBrush(View v) {
        Intent intent = new Intent(this, HostSideBrush.class);
        startActivity(intent);
    }

    public void click_HEPA(View v) {
        Intent intent = new Intent(this, HostHEPA.class);
        startActivity(intent);
    }

    public void layout_buy(View v) {
        Intent i = new Intent();
        i.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("http://store.example/index.html");
        i.setData(content_url);
        // Wrapping the VIEW intent in a chooser titled with choice_browser makes the user pick
        // which app opens the store page.
        startActivity(Intent.createChooser(i, getString(R.string.choice_browser)));
    }
}
