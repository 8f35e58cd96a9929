/*
 * Feeds MapManager hand-built frames and checks how many path points it keeps and the user's host
 * sync status. A header frame gives the chunk count and the number of points, and chunk frames
 * carry points by index. Live frames add one point at a time. The sync status becomes 1 when the
 * path sync ends and returns to 0 when the track restarts. Each test starts from a fresh Map and a
 * restarted sync.
 */
package com.garnotix.qq9.modules.LoaclMap;

import static com.renvovio.iviewlib.Robot.sealed;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.garnotix.qq9.activity.OperateActivity;
import com.garnotix.qq9.base.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapManagerTest {

    MapManager manager;

    @Before
    public void syncing() {
        // A new Map on a plain activity goes into the static OperateActivity.map and into the
        // manager, so no drawn points carry over between tests.
        OperateActivity.map = new Map(Robolectric.buildActivity(Activity.class).setup().get());
        manager = new MapManager(App.getInstance(), OperateActivity.map, null);
        manager.restartSync();
    }

    /**
     * @return path chunk n of total: points start to end, at x = 10 * index
     */
    static byte[] chunk(int total, int n, int start, int end) {
        // Nine header ints, then four per point with only the second set to 10 * index. So start 2
        // to end 3 gives 17 ints holding 20 and 30.
        int[] f = new int[9 + 4 * (end - start + 1)];
        int[] head = {0x0A, 0x22, 0, total, n, 0, start, 0, end};
        System.arraycopy(head, 0, f, 0, 9);
        for (int i = start; i <= end; i++) {
            f[9 + 4 * (i - start) + 1] = 10 * i;
        }
        return sealed(f);
    }

    void path(byte[] frame) {
        manager.onPathPacket(frame, frame.length);
    }

    void live(byte[] frame) {
        manager.onPathData(frame, frame.length);
    }

    @Test
    public void chunksThatContinueTheTrackAreDrawnAndTheLastEndsTheSync() {
        // The header announces 2 chunks and 4 points; the chunks bring points 0 to 1 and then 2 to
        // 3, each continuing where the last stopped.
        path(sealed(0x0A, 0x22, 0, 2, 0, 0, 0, 0, 4));
        path(chunk(2, 1, 0, 1));
        path(chunk(2, 2, 2, 3));
        assertEquals(4, manager.getPointCount());
        assertEquals(1, App.getUserInfo().getHostSyncStatus());

        // The frame carrying 5 and 50 skips point 4 and is ignored; the one carrying 4 and 40
        // continues the track, making 5 points.
        live(sealed(0x0A, 0x23, 0, 1, 0, 5, 60, 0, 50, 0, 0));
        assertEquals(4, manager.getPointCount());
        live(sealed(0x0A, 0x23, 0, 1, 0, 4, 60, 0, 40, 0, 0));
        assertEquals(5, manager.getPointCount());
        live(sealed(0x0A, 0x23, 0, 1, 0, 0, 60, 0, 0, 0, 0));// the robot's track starts again
        assertEquals(0, manager.getPointCount());
        // Starting the track again also puts the sync status back to 0.
        assertEquals(0, App.getUserInfo().getHostSyncStatus());
    }

    @Test
    public void aChunkThatDoesNotContinueTheTrackIsAskedForAgainAndTheThirdEndsTheSync() {
        path(sealed(0x0A, 0x22, 0, 2, 0, 0, 0, 0, 4));
        // The chunk starts at point 1 on an empty track, so it does not continue it. A second copy
        // still leaves the sync open, and only the third ends it, with nothing drawn.
        path(chunk(2, 1, 1, 2));
        path(chunk(2, 1, 1, 2));
        assertEquals(0, App.getUserInfo().getHostSyncStatus());
        path(chunk(2, 1, 1, 2));
        assertEquals(0, manager.getPointCount());
        assertEquals(1, App.getUserInfo().getHostSyncStatus());
    }

    @Test
    public void aPathHeaderAfterAMapHeaderStillStartsThePathSync() {
        // A map header arriving first must not stop the following path header from starting its
        // own sync.
        byte[] map = sealed(0x0A, 0x21, 0, 1, 0, 0, 0, 0, 0, 8, 8);
        manager.onMapPacket(map, map.length);
        path(sealed(0x0A, 0x22, 0, 1, 0, 0, 0, 0, 2));
        path(chunk(1, 1, 0, 1));
        assertEquals(2, manager.getPointCount());
        assertEquals(1, App.getUserInfo().getHostSyncStatus());
    }

    @Test
    public void aCacheWithACutLineIsNotRestored() {
        // The second line's last field is "-", so the whole cache is dropped, including the valid
        // first point.
        manager.saveToFile("0,0,0\n1,10,-\n", manager.getCacheFileName());
        manager.restoreFromCache();
        assertEquals(0, manager.getPointCount());
    }

    @Test
    public void aLastChunkThatDoesNotEndWhereTheHeaderSaidIsNotDrawn() {
        // The header promises 3 points but the only chunk brings 2, so none are drawn.
        path(sealed(0x0A, 0x22, 0, 1, 0, 0, 0, 0, 3));
        path(chunk(1, 1, 0, 1));
        assertEquals(0, manager.getPointCount());
    }
}
