/*
 * Runs four local updates in a row on one screen and robot. Two good images of different sizes
 * must arrive byte for byte and put their firmware text on screen. A file whose model differs from
 * the robot's, and one sent after the robot goes out of reach, must each leave the hostup07_1
 * title with their cause in the second text.
 */
package com.garnotix.qq9.hostup;

import static com.garnotix.qq9.Host.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.garnotix.GarnoTixQQ9.R;
import com.renvovio.iviewlib.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TransferRulesTest {

    /**
     * Images of 1 byte (one short chunk) and 800 bytes (two full chunks) arrive whole; a robot
     * that refuses the file (error F5) and then one that stops answering end in the failure dialog
     * with their causes.
     */
    @Test
    public void imagesArriveWholeAndFailuresShowTheirCause() throws Exception {
        Robot robot = HostUp.loggedIn();
        Activity screen = HostUp.open();
        for (int size : new int[]{1, 800}) {
            // The version is "1" plus the size, "11" and "1800", so each run shows a new value and
            // a stale field fails the assert. Both are shorter than five characters, leaving zero
            // bytes in the header.
            byte[] file = HostUp.file("QQ9", "1" + size, size);
            HostUp.choose(screen, HostUp.localUp(screen), file, 0);
            HostUp.awaitDialog(R.id.DIALOG_layout_1_Text2, text(R.string.hostup06_1), 5000);
            assertArrayEquals(Arrays.copyOfRange(file, 24, file.length), robot.image);
            assertEquals("1" + size, HostUp.text(screen, R.id.layout_4_Text2));
        }

        HostUp.choose(screen, HostUp.localUp(screen), HostUp.file("QQ7", "10300", 100), 0);
        // The wait ends on the text ending in ERROR:245, which is 0xF5 written in decimal.
        HostUp.awaitDialog(R.id.DIALOG_layout_1_Text2, text(R.string.hostup03) + " ERROR:245", 5000);
        assertEquals(text(R.string.hostup07_1), HostUp.dialog(R.id.DIALOG_layout_1_Text1));
        assertEquals(text(R.string.hostup03) + " ERROR:245", HostUp.dialog(R.id.DIALOG_layout_1_Text2));
        // The refused file must leave the robot's model as it was.
        assertEquals("QQ9", robot.model);

        // The chooser is fetched while the robot is still in reach, so only the transfer after
        // choose goes unanswered.
        Intent chooser = HostUp.localUp(screen);
        robot.inReach = false;
        HostUp.choose(screen, chooser, HostUp.file("QQ9", "10300", 100), 0);
        // Up to 15000 ms is allowed for the unanswered transfer to give up with hostup08_1.
        HostUp.awaitDialog(R.id.DIALOG_layout_1_Text2, text(R.string.hostup08_1), 15000);
        assertEquals(text(R.string.hostup07_1), HostUp.dialog(R.id.DIALOG_layout_1_Text1));
        assertEquals(text(R.string.hostup08_1), HostUp.dialog(R.id.DIALOG_layout_1_Text2));
    }
}
