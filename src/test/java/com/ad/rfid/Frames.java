package com.ad.rfid;

import com.ad.comm.ADSio;
import com.ad.comm.ByteEventArg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Test helpers: byte literals, reply frames as a reader writes them, and an in-memory link.
 */
public class Frames
{
    /**
     * Ints above 127 wrap into negative bytes, so 0xCC can be written as is.
     */
    public static byte[] bytes(int... values)
    {
        byte[] ret = new byte[values.length];
        for (int i = 0; i < values.length; i++)
            ret[i] = (byte)values[i];
        return ret;
    }

    /// 0xCC, address lsb, msb, code, type, length byte, payload, XOR of all before it
    public static byte[] reply(int addr, int code, int type, int lengthByte, byte[] payload)
    {
        // lengthByte is kept apart from payload.length so a test can build frames whose length
        // byte counts records rather than bytes.
        byte[] ret = new byte[payload.length + 7];
        ret[0] = (byte)0xCC;
        ret[1] = (byte)addr;
        // The address goes low byte first: 0x0102 gives 0x02, 0x01.
        ret[2] = (byte)(addr >> 8);
        ret[3] = (byte)code;
        ret[4] = (byte)type;
        ret[5] = (byte)lengthByte;
        System.arraycopy(payload, 0, ret, 6, payload.length);
        // The last byte starts at 0, so XOR-ing every byte before it into it leaves the checksum.
        for (int i = 0; i < ret.length - 1; i++)
            ret[ret.length - 1] ^= ret[i];
        return ret;
    }

    public static byte[] reply(int addr, int code, int type, byte[] payload)
    {
        return reply(addr, code, type, payload.length, payload);
    }

    /// Gives rcp a link whose reader sends fromReader; returns what rcp writes to it.
    public static ByteArrayOutputStream link(ADRcp rcp, byte... fromReader)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // setSio starts the receive thread at once. It stops when fromReader is used up, and
        // frames reach the listener on that thread.
        rcp.setSio(new ADSio(new ByteArrayInputStream(fromReader), out));
        return out;
    }

    /// Collects the frames that reach rcp's listener.
    public static void collect(ADRcp rcp, Collection<byte[]> frames)
    {
        rcp.setProtocolListener(e -> frames.add(e.getData()));
    }

    /// Feeds chunks to rcp's parser; returns the frames that reached its listener meanwhile.
    public static List<byte[]> feed(ADRcp rcp, byte[]... chunks)
    {
        List<byte[]> frames = new ArrayList<>();
        // Chunks are parsed on this thread, so the frames are in the list when feed returns;
        // partial frames carry over between calls.
        collect(rcp, frames);
        for (byte[] chunk : chunks)
            rcp.dealPacketByte(new ByteEventArg(chunk));
        return frames;
    }

    public static byte[] join(byte[] a, byte[] b)
    {
        byte[] ret = new byte[a.length + b.length];
        System.arraycopy(a, 0, ret, 0, a.length);
        System.arraycopy(b, 0, ret, a.length, b.length);
        return ret;
    }
}
