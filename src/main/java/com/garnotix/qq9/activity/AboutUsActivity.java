/*
 * Shows an about screen with the app version and three contact lines that hand off to other apps.
 * onCreate lays out the screen, fills the version label, then attaches click listeners. Each
 * listener reads its TextView's current text at click time and, if the text passes a check, starts
 * a chooser for a view, dial or send-to intent built from that text.
 */
package com.garnotix.qq9.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.base.BaseActivity;
import com.garnotix.qq9.helper.screen.ScreenAdapter;

public class AboutUsActivity extends BaseActivity {
  private TextView visitView;
  private TextView callView;
  private TextView mailView;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ScreenAdapter.init(this, false, 1080, 1920);
    setContentView(R.layout.about_us_layout);
    ScreenAdapter.adaptActivity(this);
    initViews();
    setListeners();
  }

  public void back(View v) {
    removeActivity();
  }

  /**
   * Reads versionName from the package manager for this app's own package. If the lookup throws
   * NameNotFoundException, the stack trace is printed and the empty string is returned, so the
   * label then reads just "v".
   */
  public String getVersionName() {
    PackageManager manager = this.getPackageManager();
    String version = "";
    try {
      PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
      version = info.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return version;
  }

  private void initViews() {
    visitView = (TextView) findViewById(R.id.tv_visit);
    callView = (TextView) findViewById(R.id.tv_call);
    mailView = (TextView) findViewById(R.id.tv_mail);
    TextView versionText = (TextView) findViewById(R.id.layout_2_text2);
    versionText.setText("v" + getVersionName());
  }

  private void setListeners() {
    visitView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (visitView.getText().toString().contains("www.")) {
          Intent intent = new Intent();
          intent.setAction(Intent.ACTION_VIEW);
          intent.setData(Uri.parse("http://" + visitView.getText().toString()));
          startActivity(Intent.createChooser(intent, getString(R.string.choice_browser)));
        }
      }
    });
    callView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (callView.getText().toString().length() > 0) {
          Intent intent = new Intent();
          // ACTION_DIAL opens a dialer with the number filled in rather than placing the call.
          intent.setAction(Intent.ACTION_DIAL);
          intent.setData(Uri.parse("tel:" + callView.getText().toString()));
          startActivity(Intent.createChooser(intent, " "));
        }
      }
    });
    mailView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (mailView.getText().toString().length() > 0) {
          Intent intent = new Intent();
          // SENDTO with a mailto URI limits the chooser to mail handlers; the subject and body are
          // each set to a single space.
          intent.setAction(Intent.ACTION_SENDTO);
          intent.setData(Uri.parse("mailto:" + mailView.getText().toString()));
          intent.putExtra(Intent.EXTRA_SUBJECT, " ");
          intent.putExtra(Intent.EXTRA_TEXT, " ");
          startActivity(Intent.createChooser(intent, " "));
        }
      }
    });
  }
}
