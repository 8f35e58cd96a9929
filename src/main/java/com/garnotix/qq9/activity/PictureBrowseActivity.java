/*
 * Lists the files in the PictureManager picture directory in a two-column RecyclerView grid, with
 * a back button that closes the screen. The list is filled once, in initRecyclerView, before the
 * adapter is built on it. Sub-directories are left out.
 */
package com.garnotix.qq9.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.base.BaseActivity;
import com.garnotix.qq9.model.StringPair;
import com.garnotix.qq9.helper.screen.ScreenAdapter;
import com.garnotix.qq9.storage.PictureManager;
import com.garnotix.qq9.model2.PictureAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureBrowseActivity extends BaseActivity{
    private RecyclerView recyclerView;
    private PictureAdapter pictureAdapter;
    private List<StringPair> pictureList = new ArrayList<>();
    private Button backButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_browse);
        ScreenAdapter.adaptActivity(this);
        initViews();
        initListeners();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        backButton = (Button) findViewById(R.id.layout_back);
    }

    private void initListeners() {
        initRecyclerView();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeActivity(PictureBrowseActivity.this);
            }
        });
    }

    private void loadPictures() {
        String picturesDir = PictureManager.getInstance().getPicturesDir();
        File dir = new File(picturesDir);
        // Creates the directory on first use, so a missing folder shows an empty grid.
        if (!dir.exists()) dir.mkdirs();
        if (dir.isDirectory()) {
            // listFiles returns null on an I/O error, which the check below handles. The list is
            // cleared first so a second load would not duplicate entries. Files keep the order
            // listFiles returns, unsorted.
            File[] files = dir.listFiles();
            pictureList.clear();
            if (files != null) {
                for (File file : files) {
                    if (!file.isDirectory()) {
                        // Each entry pairs the file name with its absolute path.
                        pictureList.add(
                                new StringPair(file.getName(), file.getAbsolutePath()));
                    }
                }
            }
        }
    }

    private void initRecyclerView() {
        loadPictures();
        GridLayoutManager layoutManager = new GridLayoutManager(this,2);
        recyclerView.setLayoutManager(layoutManager);
        // Built after loadPictures, so the first layout already has every entry.
        pictureAdapter = new PictureAdapter(pictureList);
        recyclerView.setAdapter(pictureAdapter);
    }
}
