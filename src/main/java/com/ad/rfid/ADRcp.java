/*
 * Holds what the reader protocols share: the reader address, a receive buffer, the link and the
 * frame listener. setSio stores the link and starts its reading thread at once, and that thread
 * hands each raw chunk to the subclass's dealPacketByte. parseMsgRspType forwards a frame to the
 * listener. Requests are built by buildCmdPacketByte and written by sendBytePkt.
 */
package com.ad.rfid;

import com.ad.comm.ADSio;
import com.ad.comm.ByteEventArg;
import com.ad.utils.ConverterUtil;

import java.nio.ByteBuffer;
import java.util.function.Consumer;

/**
 * Base of the reader protocols: keeps the link and the reader address, builds request frames and
 * hands each whole reply frame to the caller's listener.
 */
public abstract class ADRcp
{
    protected int m_Address;
    /// 接收缓存，可容纳最大的帧：255个多标签记录 × 14 + 7
    protected ByteBuffer m_oByteRxPkt = ByteBuffer.allocate(4096);
    protected boolean m_bRcpReceivedPacket;

    private ADSio m_Sio;
    private Consumer<ProtocolEventArg> m_ProtocolListener;

    public void setSio(ADSio sio)
    {
        m_Sio = sio;
        // Reading starts here, so a listener set after this call can miss the first replies.
        m_Sio.open(this::dealPacketByte);
    }

    public int getAddress()
    {
        return m_Address;
    }

    public void setAddress(int address)
    {
        m_Address = address;
    }

    public void setProtocolListener(Consumer<ProtocolEventArg> listener)
    {
        m_ProtocolListener = listener;
    }

    /// 发送命令包，没有连接时返回false
    public boolean sendBytePkt(byte[] data)
    {
        if (m_Sio == null)
            return false;
        return m_Sio.send(data);
    }

    /// 组包：包头，地址低字节，地址高字节，命令，类型，长度，参数，校验
    protected byte[] buildCmdPacketByte(byte preamble, int nAddr, byte nType, byte nCmd, byte[] ArgByte)
    {
        int len = ArgByte == null ? 0 : ArgByte.length;
        ByteBuffer bb = ByteBuffer.allocate(len + 7);
        bb.put(preamble);
        // The address goes out low byte first, so 0x1234 is sent as 34 12.
        bb.put((byte)(nAddr % 256));//lsb
        bb.put((byte)(nAddr / 256));//msb
        // The command goes on the wire before the type, though the parameters name the type first.
        bb.put(nCmd);
        bb.put(nType);
        bb.put((byte)len);
        if (ArgByte != null)
            bb.put(ArgByte);

        // The checksum is the XOR of every byte before it, preamble included; for 7C 05 00 E1 32
        // 00 it is AA.
        bb.put((byte)ConverterUtil.XOR(bb.array(), 0, bb.position()));
        return bb.array();
    }

    public abstract byte[] buildCmdPacketByte(byte nType, byte nCmd, byte[] ArgByte);

    public abstract byte[] buildCmdPacketByte(int nAddr, byte nType, byte nCmd, byte[] ArgByte);

    public abstract void dealPacketByte(ByteEventArg e);

    /// 将完整的帧交给调用者
    protected void parseMsgRspType(ProtocolEventArg e)
    {
        // Frames that arrive while no listener is set are dropped.
        if (m_ProtocolListener != null)
            m_ProtocolListener.accept(e);
    }
}
