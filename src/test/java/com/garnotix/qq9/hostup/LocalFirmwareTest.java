/*
 * Installs a 1000-byte image through the local update path. It then checks the progress dialog's
 * title, the bytes and firmware the robot ends with, the success text, the screen's model and
 * firmware fields, and the version kept on App.getDevice.
 */
package com.garnotix.qq9.hostup;

import static com.garnotix.qq9.Host.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.garnotix.GarnoTixQQ9.R;
import com.garnotix.qq9.base.App;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LocalFirmwareTest {

    @Test
    public void aFirmwareFileIsInstalledOnTheRobot() throws Exception {
        Robot robot = HostUp.loggedIn();
        Activity screen = HostUp.open();
        byte[] file = HostUp.file("QQ9", "10200", 1000);

        HostUp.choose(screen, HostUp.localUp(screen), file, 0);
        // The progress dialog is captured right after choosing, before later dialogs replace it as
        // the latest, so its title can still be read at the end.
        Dialog progress = ShadowDialog.getLatestDialog();
        HostUp.awaitDialog(R.id.DIALOG_layout_1_Text2, text(R.string.hostup06_1), 5000);

        assertEquals(text(R.string.hostup00), ((TextView) progress.findViewById(R.id.hostup_layout_1_Text1)).getText());
        // The robot must hold the file minus its 24-byte header, which here is 1000 bytes.
        assertArrayEquals(Arrays.copyOfRange(file, 24, file.length), robot.image);
        assertEquals("10200", robot.firmware);
        assertEquals(text(R.string.hostup06_1), HostUp.dialog(R.id.DIALOG_layout_1_Text2));
        // The leading space is part of the model text the screen shows, just as after a sync.
        assertEquals(" QQ9", HostUp.text(screen, R.id.layout_3_Text2));
        assertEquals("10200", HostUp.text(screen, R.id.layout_4_Text2));
        assertEquals("10200", App.getDevice().getHostFirmwareVersion());
    }
}
