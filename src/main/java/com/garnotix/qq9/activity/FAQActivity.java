/*
 * Shows a list of frequently asked questions whose entries open a dialog with a question and its
 * answer. Each click_layout_N handler passes a title and content string to showDialog, and the two
 * image handlers show short toasts instead. Only one dialog is shown at a time: the static dialog
 * field holds it, and both the close button and onDestroy dismiss it and reset the field to null.
 */
package com.garnotix.qq9.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.base.BaseActivity;
import com.garnotix.qq9.helper.screen.ScreenAdapter;

public class FAQActivity extends BaseActivity {
  /**
   * Static, so the open dialog is shared by every FAQActivity instance; showDialog checks it
   * before building a new one.
   */
  public static AlertDialog dialog = null;
  TextView titleText;
  TextView contentText;
  View dialogView;


  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ScreenAdapter.init(this, false, 1080, 1920);
    setContentView(R.layout.faq_layout);
    ScreenAdapter.adaptActivity(this);
  }

  public void back(View v) {
    removeActivity();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // A dialog left open would still count as showing and block the next screen's dialogs.
    if (dialog != null) {
      dialog.dismiss();
      dialog = null;
    }
  }



  /**
   * Handler numbers are offset by one from the string names: click_layout_1 shows FAQ02, and so on
   * up to click_layout_10 showing FAQ11.
   */
  public void click_layout_1(View v) {
    showDialog(getString(R.string.FAQ02), getString(R.string.FAQ02_1));
  }

  public void click_layout_2(View v) {
    showDialog(getString(R.string.FAQ03), getString(R.string.FAQ03_1));
  }

  public void click_layout_3(View v) {
    showDialog(getString(R.string.FAQ04), getString(R.string.FAQ04_1));
  }

  public void click_layout_4(View v) {
    showDialog(getString(R.string.FAQ05), getString(R.string.FAQ05_1));
  }

  public void click_layout_5(View v) {
    showDialog(getString(R.string.FAQ06), getString(R.string.FAQ06_1));
  }

  public void click_layout_6(View v) {
    showDialog(getString(R.string.FAQ07), getString(R.string.FAQ07_1));
  }

  public void click_layout_7(View v) {
    showDialog(getString(R.string.FAQ08), getString(R.string.FAQ08_1));
  }

  public void click_layout_8(View v) {
    showDialog(getString(R.string.FAQ09), getString(R.string.FAQ09_1));
  }

  public void click_layout_9(View v) {
    showDialog(getString(R.string.FAQ10), getString(R.string.FAQ10_1));
  }

  public void click_layout_10(View v) {
    showDialog(getString(R.string.FAQ11), getString(R.string.FAQ11_1));
  }


  public void click_layout_9_image1(View v) {
    Toast.makeText(getApplicationContext(), getString(R.string.FAQAA), Toast.LENGTH_SHORT).show();
  }


  public void click_layout_9_image2(View v) {
    Toast.makeText(getApplicationContext(), getString(R.string.FAQBB), Toast.LENGTH_SHORT).show();
  }


  void showDialog(String title, String content) {
    // A tap while a dialog is still showing is ignored instead of stacking a second dialog.
    if (FAQActivity.dialog != null && FAQActivity.dialog.isShowing()) {
      return;
    }
    dialogView = LayoutInflater.from(this).inflate(R.layout.faq_dialog_layout, null);
    titleText = (TextView) dialogView.findViewById(R.id.FAQ_layout_1_Text1);
    contentText = (TextView) dialogView.findViewById(R.id.FAQ_layout_1_Text2);
    Button closeButton = (Button) dialogView.findViewById(R.id.FAQ_layout_1_button1);
    AlertDialog.Builder builder =
        new AlertDialog.Builder(this).setCancelable(true);
    titleText.setText(title);
    contentText.setText(content);
    FAQActivity.dialog = builder.create();
    FAQActivity.dialog.show();
    // The custom view is set after show(), replacing the content the AlertDialog installs when it
    // is first shown.
    FAQActivity.dialog.setContentView(dialogView);
    closeButton.setText(getString(R.string.FAQCC));
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View arg0) {
        // Clearing the static field here lets the next tap pass the guard at the top of
        // showDialog.
        dialog.dismiss();
        dialog = null;
      }
    });
    ScreenAdapter.adaptView(dialogView);
  }
}
