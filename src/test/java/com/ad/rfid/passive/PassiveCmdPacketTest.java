/*
 * Pins the exact bytes PassiveCmdPacket builds for a few commands, checksum included.
 */
package com.ad.rfid.passive;

import org.junit.Test;

import static com.ad.rfid.Frames.bytes;
import static org.junit.Assert.assertArrayEquals;

public class PassiveCmdPacketTest
{
    @Test
    public void frameHasAddressLowByteFirstAndXorOfAllBytes()
    {
        assertArrayEquals(bytes(0x7C, 0x34, 0x12, 0x81, 0x32, 0x00, 0xE9), PassiveCmdPacket.GetConfig(0x1234));
    }

    @Test
    public void read6CSendsByteCountAsWordsRoundedUp()
    {
        // Five bytes ask for 3 words, which is the last argument byte.
        assertArrayEquals(bytes(0x7C, 0x01, 0x00, 0x12, 0x32, 0x03, 0x01, 0x02, 0x03, 0x5E),
                PassiveCmdPacket.Read6C(1, (byte)1, (byte)2, (byte)5));
    }

    @Test
    public void write6CPadsOddLengthToWholeWords()
    {
        // The three data bytes become four with a 00 pad, so the length is 7 and the word count is
        // 02.
        assertArrayEquals(bytes(0x7C, 0x01, 0x00, 0x12, 0x31, 0x07, 0x01, 0x02, 0x02, 0xAA, 0xBB, 0xCC, 0x00, 0x85),
                PassiveCmdPacket.Write6C(1, (byte)1, (byte)2, (byte)3, bytes(0xAA, 0xBB, 0xCC)));
    }

    @Test
    public void getInformationAlwaysGoesToBroadcast()
    {
        // XOR check: 7C ^ FF ^ FF ^ 82 ^ 32 ^ 00 gives CC.
        assertArrayEquals(bytes(0x7C, 0xFF, 0xFF, 0x82, 0x32, 0x00, 0xCC), PassiveCmdPacket.GetInformation());
    }
}
