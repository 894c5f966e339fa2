package com.ad.rfid;

import com.ad.comm.ByteEventArg;

/**
 * One whole frame from the reader, handed to the caller.
 */
public class ProtocolEventArg extends ByteEventArg
{
    /**
     * Holds one whole frame, not a raw chunk as read.
     */
    public ProtocolEventArg(byte[] data)
    {
        super(data);
    }
}
