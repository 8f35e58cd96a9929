/*
 * Checks that calcCrc16 covers only the first n bytes: the text past nine bytes must not change
 * 0x4B37, the known check value for "123456789", and n of 0 returns the start value.
 */
package com.garnotix.qq9.hostup;

import static org.junit.Assert.assertEquals;

import com.garnotix.qq9.activity.HostUpActivity;

import org.junit.Test;

/**
 * The firmware frames' CRC16 (CRC-16/MODBUS: polynomial 0xA001 reflected, start 0xFFFF).
 */
public class Crc16Test {

    @Test
    public void theCrcOfTheFirstBytesIsModbusCrc16() {
        assertEquals(0x4B37, HostUpActivity.calcCrc16("123456789 and more".getBytes(), 9));
        assertEquals(0x90B3, HostUpActivity.calcCrc16(new byte[]{(byte) 0xA9, (byte) 0xC7, (byte) 0xFF}, 3));
        assertEquals(0xFFFF, HostUpActivity.calcCrc16(new byte[4], 0));
    }
}
