package com.ad.rfid.phychips;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PhychipsCommandTest
{
    @Test
    public void rssiIsAliveOnlyWhenExactlyFourBytesFollowPcAndEpc()
    {
        byte[] data = new byte[20];
        data[0] = 0x30;     // PC: 14 bytes of PC + EPC
        assertTrue(PhychipsCommand.IsAliveRssi(data, 18));
        assertFalse(PhychipsCommand.IsAliveRssi(data, 17));
        assertFalse(PhychipsCommand.IsAliveRssi(data, 19));
    }
}
