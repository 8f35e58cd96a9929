/*
 * Lists saved map files and, depending on the shared MapConfig.mode, either loads one (mode 2) or
 * marks several and deletes them (mode 3). The list adapter is kept in MapConfig.adapter, so
 * onItemTap can notify it after toggling MapConfig.states. MapConfig.states runs parallel to
 * MapConfig.labels, and deleteSelectedFiles uses both arrays. After deleting, the activity sets
 * result 1 and closes.
 */
package com.garnotix.qq9.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.base.BaseActivity;

import java.io.File;

public class MapFilesActivity extends BaseActivity {
    private String className = this.getClass().getName();
    private ImageButton backButton;
    private ImageButton okButton;
    private ListView fileList;
    private TextView titleText;
    public static String operationMode = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapfiles);
        backButton = (ImageButton) findViewById(R.id.back_button);
        okButton = (ImageButton) findViewById(R.id.ok_button);
        fileList = (ListView) findViewById(R.id.mapfiles_list);
        titleText = (TextView) findViewById(R.id.mapfiles_text);
        titleText.setText(MapConfig.fileName);
        MapConfig.adapter = new GridCellAdapter(this);
        fileList.setAdapter(MapConfig.adapter);
        fileList.setDividerHeight(0);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only mode 3 reacts: it asks for confirmation with two buttons and continuation
                // 1, which deletes the marked files.
                switch (MapConfig.mode) {
                    case 3:
                        showConfirmDialog(MapFilesActivity.this.getString(R.string.operaFile05), 2, 1);
                        break;
                }
            }
        });
    }

    /**
     * A numButtons value above 1 adds a Cancel button that only closes the dialog. A next value of
     * 1 makes OK delete the marked files; any other value makes OK only close.
     */
    private void showConfirmDialog(String message, int numButtons, final int next) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (next == 1) {
                    deleteSelectedFiles();
                }
            }
        });
        if (numButtons > 1) {
            dialogBuilder.setNegativeButton(getString(R.string.StringCancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        dialogBuilder.show();
    }

    /**
     * Each index whose state is not "0" deletes storageDir/label.txt, so label a with state 1
     * removes a.txt. Result 1 is set whether or not any file existed.
     */
    private void deleteSelectedFiles() {
        for (int i = 0; i < MapConfig.states.length; i++) {
            if (!MapConfig.states[i].equals("0")) {
                String fileName = MapConfig.labels[i];
                String filePathName = MapConfig.storageDir + File.separator + fileName + ".txt";
                File file = new File(filePathName);
                file.delete();
            }
        }
        setResult(1);
        removeActivity();
    }

    /**
     * Rows come in pairs per file: even positions act on the file, and odd positions toggle its
     * mark. Example: position 5 gives n 2 and is odd, so mode 3 flips states[2]. Position 4 in
     * mode 2 loads points from labels[2] and closes. Any other mode ignores the tap.
     */
    public void onItemTap(int position) {
        int n = position / 2;
        if (position % 2 == 0) {
            switch (MapConfig.mode) {
                case 2:
                    MapConfig.loadPoints(MapConfig.labels[n]);
                    removeActivity();
                    break;
            }
        } else {
            switch (MapConfig.mode) {
                case 3:
                    MapConfig.states[n] = MapConfig.states[n].equals("0") ? "1" : "0";
                    MapConfig.adapter.notifyDataSetChanged();
            }
        }
    }
    public void back(View v) {
        removeActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity without setting a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            removeActivity();
        }
        return super.onKeyDown(keyCode, event);
    }
}
