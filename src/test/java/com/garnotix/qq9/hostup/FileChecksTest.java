/*
 * Gives the local update three bad firmware files and one path that does not exist. Each must end
 * the wait with the hostup07_1 text in the dialog, and the robot must receive no image. The file
 * bytes go through HostUp.choose, while the missing file goes straight to receiveResult.
 */
package com.garnotix.qq9.hostup;

import static com.garnotix.qq9.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.Host;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileChecksTest {

    @Test
    public void filesOfAWrongSizeOrKindAreNotSent() throws Exception {
        Robot robot = HostUp.loggedIn();
        Activity screen = HostUp.open();
        byte[] notVb = HostUp.file("QQ9", "10200", 100);
        // Overwriting the first byte breaks the VB mark while the file keeps its 124 bytes.
        notVb[0] = 'X';
        // HostUp.file adds 24 header bytes, so the second file is exactly 1048576 bytes. The first
        // is 24 zero bytes, and it gets the size toast despite lacking VB, so size is checked
        // before kind.
        byte[][] files = {new byte[24], HostUp.file("QQ9", "10200", 1048576 - 24), notVb};
        int[] toasts = {R.string.hostup04, R.string.hostup04, R.string.hostup03};
        for (int i = 0; i < files.length; i++) {
            HostUp.choose(screen, HostUp.localUp(screen), files[i], 500);
            assertEquals(text(toasts[i]), Host.toast());
            assertEquals(text(R.string.hostup07_1), HostUp.dialog(R.id.DIALOG_layout_1_Text1));
        }
        // a chosen file that cannot be read ends the wait as well
        File missing = new File(Host.app().getCacheDir(), "missing.bin");
        // HostUp.localUp starts a new wait first; the file is never created, so reading it must
        // fail.
        shadowOf(screen).receiveResult(HostUp.localUp(screen), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(missing)));
        Host.run(500);
        assertEquals(text(R.string.hostup07_1), HostUp.dialog(R.id.DIALOG_layout_1_Text1));
        // None of the four attempts may have put an image on the robot.
        assertNull(robot.image);
    }
}
