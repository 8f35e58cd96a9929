/*
 * Base activity that records every created instance in a static list, removed again on destroy, so
 * any screen can finish one or all open screens. It also shows one non-cancelable wait dialog
 * whose dismissal is posted to a handler WAIT_TIMEOUT ms later. cancelTimeout both removes that
 * pending run and dismisses the dialog, so it is the single way to end a wait, early or on time.
 */
package com.garnotix.qq9.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有界面的基类：记录打开的界面，提供等待对话框
 */
public class BaseActivity extends Activity {

    /**
     * 等待对话框的超时时间（单位是ms）
     */
    public static final int WAIT_TIMEOUT = 10000;

    private static final List<Activity> activities = new ArrayList<Activity>();

    private ProgressDialog waitDialog;

    private final Handler timeoutHandler = new Handler();

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            cancelTimeout();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending timeout and dismisses the dialog before the window goes, so no
        // dialog outlives its activity.
        cancelTimeout();
        activities.remove(this);
        super.onDestroy();
    }

    /**
     * 关闭当前界面
     */
    public void removeActivity() {
        removeActivity(this);
    }

    /**
     * 关闭指定界面
     */
    public void removeActivity(Activity activity) {
        activities.remove(activity);
        activity.finish();
    }

    /**
     * 关闭所有打开的界面
     */
    public void removeAllActivity() {
        // Loops over a copy so that removals from the shared list, such as the one onDestroy
        // makes, cannot disturb the iteration.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * 显示等待对话框，超时后自动关闭
     */
    public void showWaitDialog(String message) {
        // Drops any earlier dialog and pending timeout first, so at most one dialog and one timer
        // exist at a time.
        cancelTimeout();
        waitDialog = ProgressDialog.show(this, null, message, true, false);
        timeoutHandler.postDelayed(timeoutRunnable, WAIT_TIMEOUT);
    }

    /**
     * 取消超时并关闭等待对话框
     */
    public void cancelTimeout() {
        timeoutHandler.removeCallbacks(timeoutRunnable);
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }
}
