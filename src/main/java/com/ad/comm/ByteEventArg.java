package com.ad.comm;

/**
 * One chunk of bytes as read from the link.
 */
public class ByteEventArg
{
    private final byte[] m_Data;

    public ByteEventArg(byte[] data)
    {
        // The array is kept as given; getData returns the same array.
        m_Data = data;
    }

    public byte[] getData()
    {
        return m_Data;
    }
}
