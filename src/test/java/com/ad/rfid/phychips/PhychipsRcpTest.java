/*
 * Checks PhychipsRcp through an in-memory link and direct chunks: the frames its commands write,
 * and which replies reach the listener, including junk before the preamble, a bad checksum and a
 * frame split over two chunks.
 */
package com.ad.rfid.phychips;

import com.ad.rfid.Frames;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.ad.rfid.Frames.bytes;
import static com.ad.rfid.Frames.feed;
import static com.ad.rfid.Frames.reply;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class PhychipsRcpTest
{
    private final PhychipsRcp rcp = new PhychipsRcp();

    @Test
    public void commandIsWrittenWithCodeTypeAddressLengthAndXor()
    {
        ByteArrayOutputStream out = Frames.link(rcp);
        rcp.setAddress(0x0102);
        PhychipsCommand.GetConfig(rcp);
        PhychipsCommand.StartAutoRead(rcp, 0, 3, 4, 300);
        // Both frames land on one stream in call order. 300 goes out as 01 2C, high byte first,
        // unlike the address 02 01, and the last XOR is 64.
        assertArrayEquals(bytes(0x7C, 0x02, 0x01, 0xE1, 0x32, 0x00, 0xAC,
                0x7C, 0x02, 0x01, 0x36, 0x00, 0x05, 0x02, 0x03, 0x04, 0x01, 0x2C, 0x64), out.toByteArray());
    }

    @Test
    public void bufferedArgumentSendsOnlyTheBytesWritten()
    {
        ByteArrayOutputStream out = Frames.link(rcp);
        PhychipsCommand.SetTxPower(rcp, (short)300);
        // With length 02, only the two bytes of 300 follow, sent to the default address 0.
        assertArrayEquals(bytes(0x7C, 0x00, 0x00, 0x16, 0x00, 0x02, 0x01, 0x2C, 0x45), out.toByteArray());
    }

    @Test
    public void packetIsBuiltForTheGivenAddress()
    {
        assertArrayEquals(bytes(0x7C, 0x05, 0x00, 0xE1, 0x32, 0x00, 0xAA),
                rcp.buildCmdPacketByte(5, PhychipsRcp.RCP_MSG_GET, (byte)0xE1, null));
    }

    @Test
    public void replyReadFromLinkReachesListener() throws InterruptedException
    {
        LinkedBlockingQueue<byte[]> got = new LinkedBlockingQueue<>();
        Frames.collect(rcp, got);
        byte[] frame = reply(7, 0xE1, 0x32, bytes(1, 2, 3));
        // The frame is delivered though it comes from address 7 while the rcp's address is 0, and
        // the 00 7C before it is skipped.
        Frames.link(rcp, Frames.join(bytes(0x00, 0x7C), frame));
        assertArrayEquals(frame, got.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void frameWithBadChecksumIsDropped()
    {
        byte[] frame = reply(0, 0xE1, 0x32, bytes(1, 2, 3));
        // One flipped checksum bit is enough to drop the frame.
        frame[frame.length - 1] ^= 0x01;
        assertEquals(0, feed(rcp, frame).size());
    }

    @Test
    public void partialFrameWaitsForTheRest()
    {
        byte[] frame = reply(0, 0x22, 0x00, bytes(1, 2, 3, 4, 5));
        // 9 of 12 bytes is the header and three payload bytes, so nothing is delivered yet.
        assertEquals(0, feed(rcp, Arrays.copyOfRange(frame, 0, 9)).size());
        List<byte[]> frames = feed(rcp, Arrays.copyOfRange(frame, 9, frame.length));
        assertEquals(1, frames.size());
        assertArrayEquals(frame, frames.get(0));
    }
}
