/*
 * Saves the map's track under a name through the long-press menu and loads it back through the
 * file list. menu holds a finger on the map long enough to open the menu, then picks an item. name
 * fills in the name dialog and returns the toast it leaves. A saved file lands in
 * MapConfig.storageDir as the name plus .txt. Choosing it in MapFilesActivity fills
 * MapConfig.points.
 */
package com.garnotix.qq9.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.modules.LoaclMap.Map;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyPath;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OperateSaveMapTest {

    /**
     * Holds a finger on the map for 1.6 s and picks the item of the menu that opens.
     */
    static void menu(int item) throws Exception {
        OperateMapTest.touch(OperateActivity.map_layout, MotionEvent.ACTION_DOWN, 300, 300);
        // The finger stays down for 1600 ms so the press counts as a long one before the up
        // arrives.
        Host.run(1600);
        OperateMapTest.touch(OperateActivity.map_layout, MotionEvent.ACTION_UP, 300, 300);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Host.run(100);
    }

    /**
     * Enters the name in the name dialog and saves.
     *
     * @return the toast
     */
    static String name(String name) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        // The save action is on the negative button of this dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.run(100);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aLongPressSavesTheTrackUnderANewNameAndTheFileListLoadsIt() throws Exception {
        Robot robot = Robot.add(Operate.UID, Operate.PASSWORD);
        // The track is (10,20), (20,40), (30,60).
        for (int i = 1; i <= 3; i++) {
            robot.track.add(new int[]{i * 10, i * 20});
        }
        OperateActivity operate = Operate.loggedIn(robot);

        menu(3);
        // An empty name is refused with operaFile03, and Kitchen is saved with opera06.
        assertEquals(operate.getString(R.string.operaFile03), name(""));
        assertEquals(operate.getString(R.string.opera06), name("Kitchen"));
        List<String> lines = Files.readAllLines(new File(MapConfig.storageDir, "Kitchen.txt").toPath());
        // Each point is stored as x,y,0. Joining the lines with spaces passes whether the points
        // are on one line or on several.
        assertEquals("10,20,0 20,40,0 30,60,0", String.join(" ", lines));
        menu(3);
        // Saving again under an existing name is refused with opera05, while a new name saves.
        assertEquals(operate.getString(R.string.opera05), name("Kitchen"));
        assertEquals(operate.getString(R.string.opera06), name("Hall"));

        // Item 2 toasts opera49 and leaves trackPath with a single point, the last one (30,60).
        // Its y is flipped to originY - 60·scale.
        menu(2);
        assertEquals(operate.getString(R.string.opera49), ShadowToast.getTextOfLatestToast());
        List<ShadowPath.Point> track = ((ShadowLegacyPath) Shadow.extract(OperateActivity.map.trackPath)).getPoints();
        assertEquals(1, track.size());
        assertEquals(Map.originX + 30 * Map.scale, track.get(0).getX(), 0);
        assertEquals(Map.originY - 60 * Map.scale, track.get(0).getY(), 0);

        // Result code 1 for request 0 opens the file list.
        operate.onActivityResult(0, 1, null);
        MapFilesActivity files = (MapFilesActivity) Host.next(operate, 1000);
        ListView list = (ListView) files.findViewById(R.id.mapfiles_list);
        shadowOf(list).populateItems();
        // The two saved files, Kitchen and Hall.
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            TextView label = (TextView) list.getChildAt(i).findViewById(R.id.list_item);
            // Only the Kitchen row is clicked. That loads its three points and closes the list.
            if (label.getText().toString().equals("Kitchen")) {
                label.performClick();
            }
        }
        assertEquals(3, MapConfig.points.size());
        assertTrue(files.isFinishing());
    }
}
