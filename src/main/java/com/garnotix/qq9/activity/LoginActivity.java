/*
 * Login screen: it collects an account and a password, checks that both are filled before marking
 * a login as in progress, and links to the register and forgot-password screens. A single click
 * listener routes four views by their id, including a toggle that switches the password between
 * hidden and visible text. The register screen is started for a result so an account name it
 * returns fills the account field. Touches that reach the activity itself hide the soft keyboard.
 */
package com.garnotix.qq9.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.base.App;
import com.garnotix.qq9.base.BaseActivity;
import com.garnotix.qq9.helper.screen.ScreenAdapter;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText accountEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private RelativeLayout registerLayout;//注册布局
    private RelativeLayout forgetLayout;//忘记布局

    /**
     * Set by attemptLogin once both fields are filled. While it is true, further login taps only
     * show a toast.
     */
    private boolean loggingIn;//正在登录标志
    private String logTag = "LoginActivity>>";
    private Button passwordToggleButton;//更改密码显示&隐藏
    /**
     * Tells the toggle which way to switch next: true means the next tap shows the password and
     * sets the login_show_on icon.
     */
    private boolean passwordHidden = true;//设置密码 图标初始为隐藏状态
    /**
     * Public static key names for access-token values, reachable from other classes without an
     * instance.
     */
    public static String accessTokenKey = "http_access_token";
    public static String accessTokenRefreshKey = "http_access_token_refresh_key";
    public static String accessTokenIdKey = "http_access_token_id";
    public static String accessTokenTimeKey = "http_access_token_time";

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On Lollipop and later the layout extends under a transparent status bar. LAYOUT_STABLE
        // keeps the content insets steady when the system bars change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
            getWindow().setStatusBarColor(Color.TRANSPARENT);   //状态栏透明
        }
        setContentView(R.layout.activity_login);
        ScreenAdapter.adaptActivity(this);

        // Registered with the system broadcast mechanism, not the local one, so onDestroy has to
        // unregister it.
        registerReceiver(actionReceiver, buildIntentFilter());
        findViews();
        bindListeners();
        initData();
        Log.d(logTag, "onCreate: "+ ("hUawei".equalsIgnoreCase("HUAWEI") ));
    }

    private void initData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(actionReceiver);
    }

    private void bindListeners() {
        loginButton.setOnClickListener(this);
        registerLayout.setOnClickListener(this);
        forgetLayout.setOnClickListener(this);
        passwordToggleButton.setOnClickListener(this);
    }

    private void findViews() {
        accountEdit = (EditText) findViewById(R.id.et_count);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        registerLayout = (RelativeLayout) findViewById(R.id.login_register);
        forgetLayout = (RelativeLayout) findViewById(R.id.login_forget);
        passwordToggleButton= (Button) findViewById(R.id.login_layout2_image1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //忘记密码
            case R.id.login_forget:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            //登录
            case R.id.btn_login:
                // Once a login is in progress, repeated taps are refused here, so attemptLogin
                // runs at most once while loggingIn stays true.
                if (loggingIn) {
                    App.showToast("正在登录");
                    return;
                } else {
                    attemptLogin();
                }
                break;
            //注册
            case R.id.login_register:
                // Request code 0 is the one onActivityResult matches before it reads the "user"
                // extra.
                startActivityForResult(new Intent(this, RegisterActivity.class), 0);
                break;
            //设置密码 图标隐藏 & 显示
            case R.id.login_layout2_image1:
                if(passwordHidden) {
                    //显示密码
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordToggleButton.setBackgroundResource(R.drawable.login_show_on);
                    passwordHidden = false;
                } else {
                    //隐藏密码
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordToggleButton.setBackgroundResource(R.drawable.login_show_off);
                    passwordHidden = true;
                }
                // Changing the input type changes how the text is drawn, so the selection is then
                // set to the text length to keep the caret after the last character.
                Editable etext = passwordEdit.getText();
                Selection.setSelection(etext, etext.length());
                break;

        }
    }

    /**
     * The account is checked before the password, so with both empty only the account prompt
     * appears. Only when both are filled is loggingIn set.
     */
    private void attemptLogin() {
        if (accountEdit.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.LoginActivity_Account), Toast.LENGTH_SHORT).show();
        } else if (passwordEdit.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.LoginActivity_Password), Toast.LENGTH_SHORT).show();
        } else {
            loggingIn = true;
        }
    }

    private IntentFilter buildIntentFilter() {
        return new IntentFilter();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    String name = data.getStringExtra("user");
                    accountEdit.setText(name);
                }
                break;
            default:
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        return super.onTouchEvent(event);
    }

}
