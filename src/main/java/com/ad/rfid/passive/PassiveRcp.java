/*
 * Frames outgoing commands with the 0x7C preamble and rebuilds replies from a byte stream whose
 * frames start with 0xCC. dealPacketByte appends each received chunk to the inherited buffer
 * m_oByteRxPkt. It drops the bytes before the first header that is addressed to this reader or to
 * 0xFFFF and has an accepted type. It then cuts off complete frames of length byte plus seven and
 * hands each one to parseMsgRspType. A partial frame stays buffered between calls, so chunks must
 * arrive in stream order.
 */
package com.ad.rfid.passive;

import com.ad.comm.ADSio;
import com.ad.comm.ByteEventArg;
import com.ad.rfid.ADRcp;
import com.ad.rfid.ProtocolEventArg;

import java.nio.ByteBuffer;

public class PassiveRcp extends ADRcp
{
    public final static byte PREAMBLE = 0x7C;
    /**
     * Incoming frames are searched for this byte, while in this class PREAMBLE is used only when
     * building commands.
     */
    public final static byte PREAMBLE_UP = (byte)0xCC;	/// 上报时的包头
    /**
     * Header layout: preamble at 0, two address bytes at 1 and 2, command code at 3, message type
     * at 4, length at 5, payload from 6.
     */
    public final static byte INDEX_PREAMBLE = 0;
    public final static byte INDEX_ADDRESS = 1;
    public final static byte INDEX_CODE = 3;
    public final static byte INDEX_TYPE = 4;
    public final static byte INDEX_LENGTH = 5;
    public final static byte INDEX_PAYLOAD = 6;
    public final static byte LEN_ENDMARK = 0;
    public final static byte LEN_CHECKSUM = 1;
    /**
     * Six header bytes plus LEN_CHECKSUM, so a frame whose length byte is n spans n + 7 bytes, and
     * 7 is also the smallest possible frame.
     */
    public final static byte LEN_PROTOCOL_MIN = 7;

    public final static byte RCP_CMD_ISO6B_IDEN = (byte)0x01;
    public final static byte RCP_CMD_ISO6B_RW = (byte)0x02;
    public final static byte RCP_CMD_ISO6B_LOCK = (byte)0x04;
    public final static byte RCP_CMD_ISO6B_UNLOCK = (byte)0x05;
    public final static byte RCP_CMD_ISO6B_KILL = (byte)0x06;
    public final static byte RCP_CMD_EPC_IDEN = (byte)0x10;
    public final static byte RCP_CMD_EPC_MULT = (byte)0x11;
    public final static byte RCP_CMD_EPC_RW = (byte)0x12;
    public final static byte RCP_CMD_EPC_LOCK = (byte)0x14;
    public final static byte RCP_CMD_EPC_UNLOCK = (byte)0x15;
    public final static byte RCP_CMD_EPC_KILL = (byte)0x16;
    public final static byte RCP_CMD_EPC_APPOINT = (byte)0x22;
    public final static byte RCP_CMD_PARA = (byte)0x81;
    public final static byte RCP_CMD_CANBUS = (byte)0xB8;
    public final static byte RCP_CMD_TCPIP = (byte)0xB9;

    public final static byte RCP_CMD_SYRIS = (byte)0xBA;    /// 仍然是USB，但使用SYRIS的方式进行
    public final static byte RCP_CMD_REMOTE = (byte)0xBB;    /// 远程控制
    public final static byte RCP_CMD_INFO = (byte)0x82;     /// 获取信息命令
    public final static byte RCP_CMD_TIME = (byte)0x83;
    public final static byte RCP_CMD_SECRET = (byte)0x30;
    public final static byte RCP_CMD_OUTCARD = (byte)0x31;
    public final static byte RCP_CMD_INITSYRIS = (byte)0x8D;	/// 重新初始化SYRIS（重新插拔）
    public final static byte RCP_CMD_SOFTRESET = (byte)0x8F;
    public final static byte RCP_CMD_USBPOWER = (byte)0xBC;     /// USB供电控制
    public final static byte RCP_CMD_USBPARA = (byte)0xBD;      /// 只能用于读取
    public final static byte RCP_CMD_WIFI_DOWNLOAD = (byte)0xE7;
    public final static byte RCP_CMD_WIFI_PUB = (byte)0xE8;
    public final static byte RCP_CMD_WIFI_STA = (byte)0xE9;
    public final static byte RCP_CMD_WIFI_AP = (byte)0xEA;

    /**
     * Besides 0 and 1, dealPacketByte accepts 0x32 and 0x21 as the type byte of a frame worth
     * keeping.
     */
    public final static byte RCP_MSG_GET = (byte)0x32;
    public final static byte RCP_MSG_SET = (byte)0x31;

    public final static byte RCP_MSG_SENIOR_GET = (byte)0x22;
    public final static byte RCP_MSG_SENIOR_SET = (byte)0x21;

    public PassiveRcp() { }

    public PassiveRcp(ADSio sio)
    {
        setSio(sio);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    /// 接口实现：
    ///////////////////////////////////////////////////////////////////////////////////////////

	/// 针对命令报文，进行组包工作
    @Override
    public byte[] buildCmdPacketByte(byte nType, byte nCmd, byte[] ArgByte)
    {
        return buildCmdPacketByte(getAddress(), nType, nCmd, ArgByte);
    }

    /// 针对命令报文，进行组包工作
    @Override
    public byte[] buildCmdPacketByte(int nAddr, byte nType, byte nCmd, byte[] ArgByte)
    {
        /// 构建命令
        return buildCmdPacketByte(PREAMBLE, nAddr, nType, nCmd, ArgByte);
    }

    /// 处理Byte流串口数据
    @Override
    public void dealPacketByte(ByteEventArg e)
    {
        // The buffer position counts the bytes held so far, including any left over from earlier
        // calls.
        m_oByteRxPkt.put(e.getData());

        if (m_oByteRxPkt.position() < LEN_PROTOCOL_MIN)        /// 比最小型的帧小时，跳出
            return ;

        int i;
        /*
        01.开头不是数据包开头：
        02.且内容不在数据包内
        */
        for (i = 0; i < m_oByteRxPkt.position(); i++)
        {
            // A 0xCC counts as a frame start only if its address and type also match; otherwise
            // the scan moves on. A match with fewer than seven bytes behind it returns with the
            // buffer untouched, leading bytes included. If nothing matches, i ends at the buffered
            // length and every byte is discarded below.
            if (m_oByteRxPkt.get(i) == PREAMBLE_UP)		/// 如果找到包头，也就是
            {
                /// 内容不在数据包内
                if (m_oByteRxPkt.position() - i < LEN_PROTOCOL_MIN)
                    return;

                // Address low byte first, then the high byte. It is compared against 0xFFFF and
                // m_Address as it stands.
                int curAddr = (m_oByteRxPkt.get(i + INDEX_ADDRESS) & 0x00FF) | ((m_oByteRxPkt.get(i + INDEX_ADDRESS+1) & 0xFF) << 8);
                if (curAddr == 0xFFFF || curAddr == m_Address)		/// 如果是广播地址
                {
                    // 或者类型位是00自动上报或01主动命令时，应该都告诉出去

                    if (m_oByteRxPkt.get(i + INDEX_TYPE) == 0 || m_oByteRxPkt.get(i + INDEX_TYPE) == 1
                        || m_oByteRxPkt.get(i + INDEX_TYPE) == RCP_MSG_GET || m_oByteRxPkt.get(i + INDEX_TYPE) == RCP_MSG_SENIOR_SET )
                        break;
                }
            }
        }
        /// 丢弃有效包头之前的字节
        if (i != 0) {
            /// 缓存中的字节往前移，清空
            ByteBuffer bb = ByteBuffer.allocate(m_oByteRxPkt.position() - i);
            // Copies the bytes from the chosen header onward, then clear and put move them to
            // index 0, which the fixed-index reads below rely on.
            bb.put(m_oByteRxPkt.array(), i, m_oByteRxPkt.position()-i);
            m_oByteRxPkt.clear();
            m_oByteRxPkt.put(bb.array());
        }

        // Each pass removes one complete frame. Any following frame is assumed to start right
        // where the previous one ended, with no new preamble search.
        while (true)
        {
            /// 一个包肯定比9个字节小。如果已经收的byte肯定大于9字节。而总长度没达到包长，退出，实际上在繁忙的情况下
            if (m_oByteRxPkt.position() < LEN_PROTOCOL_MIN)
                return;
            int len = m_oByteRxPkt.get(INDEX_LENGTH) & 0xFF;

            // For multi-tag reports (code 0x11 with type 0, 0x32 or 0x21), the length byte counts
            // 14-byte records: a value of 3 gives len 42 and a 49-byte frame.
            if(m_oByteRxPkt.get(INDEX_CODE)==RCP_CMD_EPC_MULT)		/// 防止多包长度错误。
            {
                if( m_oByteRxPkt.get(INDEX_TYPE) == 0 ||
                m_oByteRxPkt.get(INDEX_TYPE) == RCP_MSG_GET||m_oByteRxPkt.get(INDEX_TYPE) == RCP_MSG_SENIOR_SET)	/// 多包回应或上报
                {
                    len = (m_oByteRxPkt.get(INDEX_LENGTH) & 0xFF)*14 ; //实际上报的标签长长度+INFO(2byte)+CHECKSUMUM（1byte）+PROTOCOL_MIN
                    /// RSSI = 2
                    /// RF_POWER = 2
                    /// length = 2
                    /// anternum = 1
                    /// checknum = 1
                }
            }
            /// 报文长度超出接收缓存，无法完整接收，清空
            if (len + LEN_PROTOCOL_MIN > m_oByteRxPkt.capacity())
            {
                // A frame that could never fit the buffer's capacity empties the buffer so
                // reception can start again.
                m_oByteRxPkt.clear();
                break;
            }
            /// 这个报文还比长度更长。因此肯定是不正确的。或者报文还没接收
            if (m_oByteRxPkt.position() < len + LEN_PROTOCOL_MIN)
            {
                // An incomplete frame is kept for the next call only when it is addressed to this
                // reader or to 0xFFFF; otherwise the buffer is dropped.
                int curAddr = (m_oByteRxPkt.get(INDEX_ADDRESS) & 0x00FF) | ((m_oByteRxPkt.get(INDEX_ADDRESS+1) & 0xFF) << 8);
                if (curAddr != 0xFFFF && curAddr != m_Address)		/// 如果不是广播地址,也不是本地址
                {
                    /// 清空
                    m_oByteRxPkt.clear();
                }
                break;		/// 如果不是这个地址，都清空
            }

            // Marks that a complete frame arrived, and is set before the frame is parsed.
            m_bRcpReceivedPacket = true;

            // Copies exactly one frame, so parseMsgRspType never sees the first bytes of the next
            // one.
            ByteBuffer bb = ByteBuffer.allocate(len + LEN_PROTOCOL_MIN);
            bb.put(m_oByteRxPkt.array(), 0, len + LEN_PROTOCOL_MIN);

            parseMsgRspType(new ProtocolEventArg(bb.array()));        /// 返回处理
            // Resetting the position matters: if nothing follows the frame, bb is not reallocated,
            // and the check below would otherwise put the frame back into the buffer.
            bb.clear();

            /// 回应该类型的命令时，删除多余的内容 (保存其它的数据）
            if(m_oByteRxPkt.position() - (len + LEN_PROTOCOL_MIN) > 0)
            {
                // Saves the bytes after the frame so they can be moved to the front for the next
                // pass.
                bb = ByteBuffer.allocate(m_oByteRxPkt.position() - (len + LEN_PROTOCOL_MIN));
                bb.put(m_oByteRxPkt.array(), len + LEN_PROTOCOL_MIN, m_oByteRxPkt.position() - (len + LEN_PROTOCOL_MIN));
            }
            m_oByteRxPkt.clear();
            if(bb.position() > 0)
                m_oByteRxPkt.put(bb.array());
        }
    }
}
