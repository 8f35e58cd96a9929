/*
 * Creates four empty files in the pictures folder and installs image and video viewers through
 * PictureBrowseActivityTest.installViewer. It then clicks each file's card, found by item, and
 * checks the next started activity after each click.
 */
package com.garnotix.qq9.activity;

import static com.garnotix.qq9.activity.PictureBrowseActivityTest.installViewer;
import static com.garnotix.qq9.activity.PictureBrowseActivityTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.storage.PictureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PictureViewerTest {

    /**
     * Only names ending exactly in ".mp4" (as video) or ".jpg" open a viewer; other suffixes and
     * other cases open nothing even with viewers installed.
     */
    @Test
    public void onlyMp4AndJpgOpenAViewer() throws Exception {
        File dir = new File(PictureManager.getInstance().getPicturesDir());
        // mkdirs makes the folder before the files are created, since the browser has not started
        // yet.
        dir.mkdirs();
        for (String name : new String[]{"clip.mp4", "shot.JPG", "note.png", "clip.MP4"}) {
            new File(dir, name).createNewFile();
        }
        installViewer("image/*");
        installViewer("video/*");
        Activity browse = Host.start(new Intent(RuntimeEnvironment.getApplication(), PictureBrowseActivity.class));
        RecyclerView grid = browse.findViewById(R.id.recycler_view);

        // getNextStartedActivity consumes the intent it returns, so each later click is checked on
        // its own.
        item(grid, "clip.mp4").performClick();
        Intent view = shadowOf(browse).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        for (String name : new String[]{"shot.JPG", "note.png", "clip.MP4"}) {
            item(grid, name).performClick();
            assertNull(name, shadowOf(browse).getNextStartedActivity());
        }
    }
}
