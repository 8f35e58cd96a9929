/*
 * Checks the picture browser. With an empty pictures folder it shows no cards and its back layout
 * closes it. With a jpg, an mp4 and a subfolder it shows two cards in a two-column grid, and it
 * opens the jpg only once a viewer for images is installed. item finds a card by its title, and
 * installViewer registers a viewing activity with Robolectric's package manager. PictureViewerTest
 * reuses both helpers.
 */
package com.garnotix.qq9.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.storage.PictureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PictureBrowseActivityTest {

    @Test
    public void listsPicturesInTwoColumnsAndOpensAJpgInAViewer() throws Exception {
        File dir = new File(PictureManager.getInstance().getPicturesDir());
        Activity empty = Host.start(new Intent(RuntimeEnvironment.getApplication(), PictureBrowseActivity.class));
        // Starting the browser leaves the folder in place as a directory.
        assertTrue(dir.isDirectory());
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        empty.findViewById(R.id.layout_back).performClick();
        assertTrue(empty.isFinishing());

        // An 8 by 8 bitmap is compressed at JPEG quality 90, so shot.jpg is a real image that can
        // get a thumbnail.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "shot.jpg"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        new File(dir, "clip.mp4").createNewFile();
        // The folder old is not listed: only the two files become cards.
        new File(dir, "old").mkdir();
        Activity browse = Host.start(new Intent(RuntimeEnvironment.getApplication(), PictureBrowseActivity.class));
        RecyclerView grid = browse.findViewById(R.id.recycler_view);
        // The 1000 ms run lets the jpg card's image get its drawable.
        Host.run(1000);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getAdapter().getItemCount());
        assertNotNull(((ImageView) item(grid, "shot.jpg").findViewById(R.id.fruit_image)).getDrawable());
        assertNotNull(item(grid, "clip.mp4"));

        item(grid, "shot.jpg").performClick();
        assertNull(shadowOf(browse).getNextStartedActivity());
        installViewer("image/*");
        item(grid, "shot.jpg").performClick();
        Intent view = shadowOf(browse).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals(new File(dir, "shot.jpg").getAbsolutePath(), view.getData().getPath());
        assertFalse(browse.isFinishing());
    }

    /**
     * The grid's card whose title is name, scrolled into view.
     */
    static View item(RecyclerView grid, String name) throws Exception {
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Scrolls first because a card off screen has no view holder; the 50 ms run lets the
            // layout pass happen.
            grid.scrollToPosition(i);
            Host.run(50);
            View card = grid.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(((TextView) card.findViewById(R.id.fruit_name)).getText().toString())) {
                return card;
            }
        }
        // Reached only when no card has that title.
        throw new AssertionError("no card for " + name);
    }

    /**
     * Installs an app that views files of the given type.
     */
    static void installViewer(String type) throws Exception {
        // The class name ends in the type's first letter, i for image and v for video, so both
        // viewers can be installed side by side.
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer." + type.charAt(0));
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        // Adding the activity first gives the intent filter an entry to attach to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }
}
