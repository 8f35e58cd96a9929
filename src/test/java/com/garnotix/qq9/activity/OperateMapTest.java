/*
 * Checks the map on the operate screen. The path sync draws the Robot's track, one-finger and
 * two-finger touches pan and zoom the shared draw_matrix, and the locate button resets it. A new
 * clean's track is written to the map cache file when the screen is left, and drawn from that file
 * when the screen reopens. touch builds raw MotionEvents with one pointer per x, y pair, and
 * zoomAndPan reads the matrix back as scale and pan.
 */
package com.garnotix.qq9.activity;

import static com.garnotix.qq9.activity.Operate.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.garnotix.qq9.base.App;
import com.garnotix.qq9.modules.LoaclMap.Map;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OperateMapTest {

    /**
     * Touches the view with pointers at the given x, y pairs.
     */
    static void touch(View view, int action, float... xy) {
        // An odd count of values drops the last one. Pointer ids run 0, 1, ... in order, so the
        // second pointer is index 1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // downTime, eventTime, metaState and buttonState are 0, both precisions are 1, and device,
        // edge flags, source and flags are 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * @return scale, pan x and pan y of the map's matrix
     */
    static float[] zoomAndPan() {
        float[] v = new float[9];
        // draw_matrix is a static field of OperateActivity, so it belongs to whichever screen
        // touched it last.
        OperateActivity.draw_matrix.getValues(v);
        return new float[]{v[Matrix.MSCALE_X], v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y]};
    }

    @Test
    public void thePathSyncDrawsTheTrackCleaningExtendsItAndTheNextOpenDrawsItFromTheCache() throws Exception {
        Robot robot = Robot.add(Operate.UID, Operate.PASSWORD);
        // 150 points with x = 10i and y = -i, so point 149 is (1490, -149).
        for (int i = 0; i < 150; i++) {
            robot.track.add(new int[]{i * 10, -i});
        }
        OperateActivity operate = Operate.loggedIn(robot);
        ShadowCanvas canvas = shadowOf(OperateActivity.map.mapCanvas);
        assertEquals(150, canvas.getLinePaintHistoryCount());
        // One line per point. The last ends at originX + 1490·scale and originY + 149·scale, so a
        // Robot y of -149 lands 149·scale below the origin: y is flipped.
        assertEquals(Map.originX + 1490 * Map.scale, canvas.getDrawnLine(149).stopX, 0);
        assertEquals(Map.originY + 149 * Map.scale, canvas.getDrawnLine(149).stopY, 0);

        View map = OperateActivity.map_layout;
        touch(map, MotionEvent.ACTION_DOWN, 100, 100);
        touch(map, MotionEvent.ACTION_MOVE, 160, 140);
        touch(map, MotionEvent.ACTION_UP, 160, 140);
        // The drag from (100,100) to (160,140) pans by (60,40) at scale 1.
        assertArrayEquals(new float[]{1, 60, 40}, zoomAndPan(), 0);
        touch(map, MotionEvent.ACTION_DOWN, 100, 100);
        // A second pointer at index 1 joins. The pair starts 100 apart at (100,100),(200,100) and
        // spreads to (50,100),(250,100), 200 apart, so the scale doubles from 1 to 2.
        touch(map, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100);
        touch(map, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
        touch(map, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 50, 100, 250, 100);
        touch(map, MotionEvent.ACTION_UP, 50, 100);
        assertArrayEquals(new float[]{2, -150, -100}, zoomAndPan(), 0);
        click(operate, R.id.bt_locate);
        // Locate resets to scale 1.5 with no pan.
        assertArrayEquals(new float[]{1.5f, 0, 0}, zoomAndPan(), 0);

        click(operate, R.id.bt_clean);// a new clean: a new track from the dock
        // 3500 ms of cleaning lets the Robot add points to its track before the second click stops
        // it.
        Host.run(3500);
        click(operate, R.id.bt_clean);
        assertTrue(robot.track.size() >= 3);
        operate.back(null);
        // Leaving the screen writes the track to MapCache/<uid>_CACHE.txt under the app's storage
        // root, one line per point, each starting with x,y, in the Robot's order.
        List<String> cache = Files.readAllLines(Paths.get(App.getInstance().getStorageRootPath(), "MapCache", Operate.UID + "_CACHE.txt"));
        assertEquals(robot.track.size(), cache.size());
        for (int i = 0; i < cache.size(); i++) {
            assertTrue(cache.get(i).startsWith(robot.track.get(i)[0] + "," + robot.track.get(i)[1] + ","));
        }

        // Reopening from the same main screen draws one line per cache line.
        Operate.tapCard();
        assertEquals(cache.size(), shadowOf(OperateActivity.map.mapCanvas).getLinePaintHistoryCount());
    }
}
