/*
 * Registration form screen. The register button stays disabled until the consent toggle is
 * checked. A tap then runs validateInput, which shows a toast for the first failing field. Passing
 * validation sets registering, which blocks further taps until messageHandler gets what -1.
 * Tapping the protocol text opens a browser chooser, and a touch outside the fields hides the soft
 * keyboard.
 */
package com.garnotix.qq9.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.base.App;
import com.garnotix.qq9.base.BaseActivity;
import com.garnotix.qq9.helper.screen.ScreenAdapter;

/**
 * 注册账号
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText nicknameEdit;
    private EditText mailEdit;
    private EditText telEdit;
    private Button registerButton;
    private Button backButton;
    private Button consentButton;
    private TextView titleView;
    private TextView protocolView;
    private Handler messageHandler;
    /**
     * Mirrors the consent drawable and decides whether registerButton is enabled.
     */
    private boolean consentChecked = false;
    /**
     * True from a passing validation until messageHandler gets what -1; while true, register taps
     * only show a toast.
     */
    private boolean registering = false;
    private int timeoutMillis = 8000;
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ScreenAdapter.adaptActivity(this);
        // Paired with unregisterReceiver in onDestroy. Dropping one without the other either leaks
        // the receiver or makes unregister throw.
        registerReceiver(statusReceiver, createFilter());
        initViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(statusReceiver);
    }

    private void setListeners() {
        registerButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        consentButton.setOnClickListener(this);
        protocolView.setOnClickListener(this);
    }

    private void openProtocol() {
        Intent browserIntent = new Intent();
        browserIntent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse("http://m.vendor.example/col.jsp?id=103");
        browserIntent.setData(content_url);
        // createChooser asks the user to pick a browser each time instead of using a default
        // handler.
        startActivity(Intent.createChooser(browserIntent, getString(R.string.choice_browser)));
    }

    private void initViews() {
        accountEdit = (EditText) findViewById(R.id.ET_Account);
        passwordEdit = (EditText) findViewById(R.id.ET_Password);
        mailEdit = (EditText) findViewById(R.id.ET_Mail);
        telEdit = (EditText) findViewById(R.id.ET_Tel);
        registerButton = (Button) findViewById(R.id.btn_register);
        backButton = (Button) findViewById(R.id.layout_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        consentButton = (Button) findViewById(R.id.register_consent);
        titleView.setText(getString(R.string.RegisterActivity01));
        consentButton.setBackgroundResource(R.drawable.register_sel);
        // Starts unchecked and disabled to match the consent drawable set just above.
        registerButton.setEnabled(false);
        consentChecked = false;

        protocolView = (TextView) findViewById(R.id.register_protocol);

        // Created on the main thread, so handleMessage runs there and can show toasts.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // what -1 ends the attempt: it clears registering so the button works again,
                    // stops the timeout and shows RegisterActivity15.
                    case -1: {
                        registering = false;
                        cancelTimeout();
                        App.showToast(getString(R.string.RegisterActivity15));
                    }
                    break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                removeActivity(this);
                break;
            case R.id.register_consent: {
                // Changes the drawable, the flag and the button's enabled state together.
                if (consentChecked) {
                    consentButton.setBackgroundResource(R.drawable.register_sel);
                    consentChecked = false;
                    registerButton.setEnabled(false);
                } else {
                    consentButton.setBackgroundResource(R.drawable.register_sel_pre);
                    consentChecked = true;
                    registerButton.setEnabled(true);
                }
            }
            break;
            case R.id.register_protocol: {
                openProtocol();
            }
            break;
            case R.id.btn_register: {
                // Blocks a second attempt while one is running; the break leaves the switch
                // without validating.
                if (registering) {
                    App.showToast("正在注册");
                    break;
                }
                // registering is set only when every check passes; a failed check leaves it false.
                if (validateInput()) {
                    registering = true;
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: account empty,
     * account under 8 characters, password empty, password under 8, nickname empty, mail empty,
     * phone empty. For example, a 7-character account fails the second check even if every later
     * field is empty.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(accountEdit.getText().toString())) {
            App.showToast(getString(R.string.LoginActivity_Account));
            return false;
        }
        if (accountEdit.getText().toString().length() < 8) {
            App.showToast(getString(R.string.RegisterActivity11));
            return false;
        }
        if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
            App.showToast(getString(R.string.LoginActivity_Password));
            return false;
        }
        if (passwordEdit.getText().toString().length() < 8) {
            App.showToast(getString(R.string.RegisterActivity12));
            return false;
        }
        // Runs only when nicknameEdit is not null.
        if (nicknameEdit != null && TextUtils.isEmpty(nicknameEdit.getText())) {
            App.showToast("请输入昵称");
            return false;
        }
        if (TextUtils.isEmpty(mailEdit.getText())) {
            App.showToast(getString(R.string.RegisterActivity09));
            return false;
        }
        if (TextUtils.isEmpty(telEdit.getText())) {
            App.showToast(getString(R.string.RegisterActivity10));
            return false;
        }
        return true;
    }

    private IntentFilter createFilter() {
        // An IntentFilter with no actions matches no broadcast.
        return new IntentFilter();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Activity.onTouchEvent only gets touches no view consumed, so this runs on taps outside
        // the fields. The keyboard is hidden on touch-down when a focused view has a window token,
        // and the event still goes on to the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
}
