/*
 * Checks PhychipsCommand's RSSI helpers on tag data whose first PC byte fixes the size of PC plus
 * EPC.
 */
package com.ad.rfid.phychips;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PhychipsCommandTest
{
    @Test
    public void rssiIsAliveOnlyWhenExactlyFourBytesFollowPcAndEpc()
    {
        byte[] data = new byte[20];
        data[0] = 0x30;     // PC: 14 bytes of PC + EPC
        // 18 is 14 bytes of PC and EPC plus 4 RSSI bytes; one byte more or less fails.
        assertTrue(PhychipsCommand.IsAliveRssi(data, 18));
        assertFalse(PhychipsCommand.IsAliveRssi(data, 17));
        assertFalse(PhychipsCommand.IsAliveRssi(data, 19));
    }

    @Test
    public void tagRssiIsReadFromTheLastFourBytes()
    {
        byte[] data = new byte[18];
        data[0] = 0x30;
        data[14] = 100;     // I
        data[15] = 100;     // Q, both at gain 0: -23 dB each, -19.99 dB together
        // Two equal -23 dB parts add 10·log10(2) ≈ 3.01 dB, giving -19.99.
        assertEquals(String.format("%.2f", -19.99), PhychipsCommand.CalcTagRssi(data, data.length));
    }
}
