/*
 * Drives PassiveRcp through an in-memory link and through dealPacketByte directly, checking the
 * bytes it writes and which reply frames reach the listener. The cases are frames split across
 * chunks, junk before the 0xCC preamble, two frames in one chunk, multi-tag length counting, and
 * filtering by address and type.
 */
package com.ad.rfid.passive;

import com.ad.comm.ADSio;
import com.ad.rfid.Frames;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.ad.rfid.Frames.bytes;
import static com.ad.rfid.Frames.feed;
import static com.ad.rfid.Frames.reply;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PassiveRcpTest
{
    /**
     * JUnit makes a new instance for each test, so every test starts with address 0, no link and a
     * fresh receive buffer.
     */
    private final PassiveRcp rcp = new PassiveRcp();

    @Test
    public void commandIsWrittenForTheReadersAddress()
    {
        // An empty reader stream ends the reading thread at once; out collects what the rcp
        // writes.
        ByteArrayOutputStream out = Frames.link(rcp);
        rcp.setAddress(0x0102);
        PassiveCommand.Identify6C(rcp);
        assertArrayEquals(bytes(0x7C, 0x02, 0x01, 0x10, 0x32, 0x00, 0x5D), out.toByteArray());
    }

    @Test
    public void packetIsBuiltForTheGivenAddress()
    {
        assertArrayEquals(bytes(0x7C, 0x05, 0x00, 0x10, 0x32, 0x00, 0x5B),
                rcp.buildCmdPacketByte(5, PassiveRcp.RCP_MSG_GET, PassiveRcp.RCP_CMD_EPC_IDEN, null));
    }

    @Test
    public void sendFailsWithoutLinkOrWhenLinkFails()
    {
        // No link has been set yet, so sendBytePkt returns false.
        assertFalse(PassiveCommand.GetConfig(rcp));

        // OutputStream.write(byte[]) ends in write(int), so this throws, and ADSio.send turns the
        // exception into false.
        rcp.setSio(new ADSio(new ByteArrayInputStream(new byte[0]), new OutputStream() {
            @Override
            public void write(int b) throws IOException
            {
                throw new IOException("link closed");
            }
        }));
        assertFalse(PassiveCommand.GetConfig(rcp));
    }

    @Test
    public void replyReadFromLinkReachesListener() throws InterruptedException
    {
        LinkedBlockingQueue<byte[]> got = new LinkedBlockingQueue<>();
        // The listener goes in before the link, whose thread may deliver the frame at once; the
        // queue lets the test wait for that thread.
        Frames.collect(rcp, got);
        byte[] frame = reply(0, 0x10, 0x32, bytes(1, 2, 3, 4));
        Frames.link(rcp, frame);
        assertArrayEquals(frame, got.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void frameSplitOverTwoChunksIsDeliveredWhenComplete()
    {
        byte[] frame = reply(0, 0x10, 0x32, bytes(1, 2, 3, 4));
        // The 11-byte frame is cut after 8 bytes, two bytes into the payload.
        assertEquals(0, feed(rcp, Arrays.copyOfRange(frame, 0, 8)).size());
        List<byte[]> frames = feed(rcp, Arrays.copyOfRange(frame, 8, frame.length));
        assertEquals(1, frames.size());
        assertArrayEquals(frame, frames.get(0));
    }

    @Test
    public void replyFromAddressAbove255IsDelivered()
    {
        rcp.setAddress(0x0102);
        byte[] frame = reply(0x0102, 0x10, 0x32, bytes(1, 2, 3, 4));
        List<byte[]> frames = feed(rcp, Arrays.copyOfRange(frame, 0, 8), Arrays.copyOfRange(frame, 8, frame.length));
        assertEquals(1, frames.size());
        assertArrayEquals(frame, frames.get(0));
    }

    @Test
    public void junkBeforePreambleIsSkipped()
    {
        byte[] frame = reply(0, 0x81, 0x32, bytes(9));
        // The junk holds 7C, the request preamble, which the parser must not take for the start of
        // a reply.
        List<byte[]> frames = feed(rcp, Frames.join(bytes(0x01, 0x7C, 0x55), frame));
        assertEquals(1, frames.size());
        assertArrayEquals(frame, frames.get(0));
    }

    @Test
    public void twoFramesInOneChunkAreBothDelivered()
    {
        byte[] first = reply(0, 0x10, 0x32, bytes(1, 2));
        // The second frame comes from 0xFFFF with type 0x00 and is delivered though the rcp's
        // address is 0.
        byte[] second = reply(0xFFFF, 0x83, 0x00, bytes(3));
        List<byte[]> frames = feed(rcp, Frames.join(first, second));
        assertEquals(2, frames.size());
        assertArrayEquals(first, frames.get(0));
        assertArrayEquals(second, frames.get(1));
    }

    @Test
    public void multiTagLengthByteCountsFourteenByteRecords()
    {
        // With code 0x11, length byte 2 stands for 2 × 14 = 28 payload bytes; the second frame
        // only comes out whole if the parser skips all 28.
        byte[] frame = reply(0, 0x11, 0x32, 2, new byte[28]);
        List<byte[]> frames = feed(rcp, Frames.join(frame, reply(0, 0x10, 0x32, bytes(7))));
        assertEquals(2, frames.size());
        assertArrayEquals(frame, frames.get(0));
    }

    @Test
    public void frameForAnotherAddressOrOfFilteredTypeIsDropped()
    {
        rcp.setAddress(1);
        // Address 2 does not match 1, and type 0x31 is filtered even from the matching address.
        assertEquals(0, feed(rcp, reply(2, 0x10, 0x32, bytes(1)), reply(1, 0x10, 0x31, bytes(1))).size());
    }
}
