/*
 * Frames commands for a Phychips-style reader and reassembles its replies from a serial byte
 * stream. The constants give the frame layout (one preamble byte, two address bytes, code, type
 * and length bytes, the payload, then one checksum byte) along with the message-type and command
 * codes. Outgoing packets are built by the inherited five-argument builder, using the reader
 * address from getAddress(). Incoming chunks go to dealPacketByte, which accumulates them in the
 * inherited m_oByteRxPkt buffer, verifies each complete frame and passes it to parseMsgRspType;
 * because that buffer persists between calls, a partial frame is kept until the rest of it
 * arrives.
 */
package com.ad.rfid.phychips;

import com.ad.comm.ADSio;
import com.ad.comm.ByteEventArg;
import com.ad.rfid.ADRcp;
import com.ad.rfid.ProtocolEventArg;
import com.ad.utils.ConverterUtil;

import java.nio.ByteBuffer;

/**
 * Phychips RCP管理类
 *
 */
public class PhychipsRcp extends ADRcp {


    /*
     * RCP数据包结构定义
     *
     * PREAMBLE(1).[Address](2).[Code](1).[Type](1).[Len](1)....payload...[Checksum](1)
     */
    public final static byte PREAMBLE = 0x7c;
    /**
     * Replies start with this byte instead of PREAMBLE, and dealPacketByte searches for it to find
     * where a reply begins.
     */
    public final static byte PREAMBLE_UP = (byte)0xcc;

    /**
     * These are absolute offsets into a frame that starts at index 0; dealPacketByte shifts its
     * buffer so that they apply directly.
     */
    public final static byte INDEX_PREAMBLE = 0;
    public final static byte INDEX_ADDRESS = 1;
    public final static byte INDEX_CODE = 3;
    public final static byte INDEX_TYPE = 4;
    public final static byte INDEX_LENGTH = 5;
    public final static byte INDEX_PAYLOAD = 6;

    /**
     * Because LEN_ENDMARK is zero, the length arithmetic reserves no byte for an end mark, so a
     * frame is exactly the payload length plus LEN_PROTOCOL_MIN bytes.
     */
    public final static byte LEN_ENDMARK = 0;
    public final static byte LEN_CHECKSUM = 1;
    /**
     * This is six header bytes plus the checksum: a frame with a three-byte payload is 3 + 7 = 10
     * bytes long, with its checksum at index 9.
     */
    public final static byte LEN_PROTOCOL_MIN = 1 + 1 + 1 + 1 + 1 + 1 + 1;

    public final static byte ENDMARK = (byte) 0x7E;

    /*
     * RCP数据包头
     */
    public final static byte HEADER_CMD = 0x00;

    /*
     * RCP数据包类型
     */
    public final static byte RCP_MSG_CMD = 0x00;
    public final static byte RCP_MSG_RSP = 0x01;
    public final static byte RCP_MSG_NOTI = 0x02;
    public final static byte RCP_MSG_TEST = 0x03;
    public final static byte RCP_MSG_CAP = 0x04;
    public final static byte RCP_MSG_AUTO = 0x05;

    public final static byte RCP_MSG_SET = (byte) 0x31; // 设置
    public final static byte RCP_MSG_GET = (byte) 0x32; // 获取


    public final static byte RCP_CMD_INVALID = 0x00;
    public final static byte RCP_CMD_CTL_RD_PWR = 0x01;
    public final static byte RCP_CMD_CTL_RD_CON = 0x02;
    public final static byte RCP_CMD_GET_RD_INF = 0x03;
    public final static byte RCP_CMD_GET_SIG_ST = 0x04;
    public final static byte RCP_CMD_SET_SIG_ST = 0x05;
    public final static byte RCP_CMD_GET_REGION = 0x06;
    public final static byte RCP_CMD_SET_REGION = 0x07;
    public final static byte RCP_CMD_CTL_RESET = 0x08;
    public final static byte RCP_CMD_GET_CH = 0x11;
    public final static byte RCP_CMD_SET_CH = 0x12;
    public final static byte RCP_CMD_GET_FH_LBT = 0x13;
    public final static byte RCP_CMD_SET_FH_LBT = 0x14;
    public final static byte RCP_CMD_GET_TX_PWR = 0x15;
    public final static byte RCP_CMD_SET_TX_PWR = 0x16;
    public final static byte RCP_CMD_SET_CW = 0x17;
    public final static byte RCP_CMD_GET_C_SEL_PARM = 0x0b;
    public final static byte RCP_CMD_SET_C_SEL_PARM = 0x0c;
    public final static byte RCP_CMD_GET_C_QRY_PARM = 0x0d;
    public final static byte RCP_CMD_SET_C_QRY_PARM = 0x0e;
    public final static byte RCP_CMD_GET_AT_RD_PARM = 0x0f;
    public final static byte RCP_CMD_SET_AT_RD_PARM = 0x10;
    /**
     * Several codes share values with other constants (0x12 with RCP_CMD_SET_CH, 0x13–0x16 with
     * the hopping and power commands, 0x82 with RCP_CMD_INFO, 0xB3 with RCP_CMD_SET_DUMP, 0x30
     * with RCP_CMD_SECRET), so a code byte on its own does not tell which name applies.
     */
    public final static byte RCP_CMD_SET_INV_MODE = 0x12;
    public final static byte RCP_CMD_VENDOR_SPECIFIC_02 = 0x13;
    public final static byte RCP_CMD_VENDOR_SPECIFIC_03 = 0x14;
    public final static byte RCP_CMD_VENDOR_SPECIFIC_04 = 0x15;
    public final static byte RCP_CMD_VENDOR_SPECIFIC_05 = 0x16;
    public final static byte RCP_CMD_READ_C_UII = 0x22;
    public final static byte RCP_CMD_READ_C_USR_DT = 0x24;
    public final static byte RCP_CMD_READ_C_ENTIRE = 0x26;
    public final static byte RCP_CMD_STRT_AUTO_READ = 0x27;
    public final static byte RCP_CMD_STOP_AUTO_READ = 0x28;
    public final static byte RCP_CMD_READ_C_DT = 0x29;
    public final static byte RCP_CMD_GET_HOPPING_TBL = 0x30;
    public final static byte RCP_CMD_SET_HOPPING_TBL = 0x31;
    public final static byte RCP_CMD_GET_MODULATION = 0x32;
    public final static byte RCP_CMD_SET_MODULATION = 0x33;
    public final static byte RCP_CMD_GET_ANTICOL_MODE = 0x34;
    public final static byte RCP_CMD_SET_ANTICOL_MODE = 0x35;
    public final static byte RCP_CMD_STRT_AUTO_READ_EX = 0x36;
    public final static byte RCP_CMD_STOP_AUTO_READ_EX = 0x37;
    public final static byte RCP_CMD_WRIT_C_DT = 0x46;
    public final static byte RCP_CMD_BLOCKWRITE_C_DT = 0x47;
    public final static byte RCP_CMD_BLOCKERASE_C_DT = 0x48;
    public final static byte RCP_CMD_NXP_READPROTECT = 0x52;
    public final static byte RCP_CMD_NXP_RESET_READPROTECT = 0x53;
    public final static byte RCP_CMD_NXP_CHANGE_EAS = 0x54;
    public final static byte RCP_CMD_NXP_EAS_ALARM = 0x55;
    public final static byte RCP_CMD_NXP_CALIBRATE = 0x56;
    public final static byte RCP_CMD_KILL_RECOM_C = 0x65;
    public final static byte RCP_CMD_LOCK_C = (byte) 0x82;
    public final static byte RCP_CMD_PERMALOCK_C = (byte) 0x83;
    public final static byte RCP_CMD_SET_DOWNLOAD = (byte) 0xB1;
    public final static byte RCP_CMD_SET_DUMP = (byte) 0xB3;


    public final static byte RCP_CMD_SET_MODEM92_REG = (byte) 0x8D;
    public final static byte RCP_CMD_GET_MODEM92_REG = (byte) 0x8E;
    public final static byte RCP_CMD_GET_LAST_RST = (byte) 0xA1;
    public final static byte RCP_CMD_STRT_TEST_MOD = (byte) 0xA2;
    public final static byte RCP_CMD_STOP_TEST_MOD = (byte) 0xA3;
    public final static byte RCP_CMD_STRT_RX_TEST = (byte) 0xA4;
    public final static byte RCP_CMD_STOP_RX_TEST = (byte) 0xA5;
    public final static byte RCP_CMD_SET_MODEM_REG = (byte) 0xA6;
    public final static byte RCP_CMD_SET_RF_REG = (byte) 0xA7;
    public final static byte RCP_CMD_GET_MODEM_REG = (byte) 0xA8;
    public final static byte RCP_CMD_GET_RF_REG = (byte) 0xA9;
    public final static byte RCP_CMD_SET_TX_MODULE_PWR = (byte) 0xB2;
    public final static byte RCP_CMD_GET_TX_MODULE_PWR = (byte) 0xB3;
    public final static byte RCP_CMD_SET_ANT_PATH = (byte) 0xB4;
    public final static byte RCP_GET_TEMPERATURE = (byte) 0xB7;
    public final static byte RCP_CMD_SET_TX_OFFSET = (byte) 0xB8;
    public final static byte RCP_CMD_SET_TX_PWR_CL = (byte) 0xBA;
    public final static byte RCP_CMD_SET_MOD_DEPTH = (byte) 0xBC;
    public final static byte RCP_CMD_SET_MODULE_TABLE = (byte) 0xBD;
    public final static byte RCP_CMD_SET_DELI = (byte) 0xBE;
    public final static byte RCP_CMD_SET_MOD_BLF = (byte) 0xBF;
    public final static byte RCP_CMD_GET_RX_GAIN = (byte) 0xC0;
    public final static byte RCP_CMD_SET_RX_GAIN = (byte) 0xC1;
    public final static byte RCP_CMD_GET_RSSI = (byte) 0xC5;
    public final static byte RCP_CMD_SCAN_RSSI = (byte) 0xC6;
    public final static byte RCP_SET_INT_PARAM = (byte) 0xD0;
    public final static byte RCP_UPDATE_FLASH = (byte) 0xD2;
    public final static byte RCP_ERASE_FLASH = (byte) 0xD3;
    public final static byte RCP_GET_REGISTRY_ITEM = (byte) 0xD4;
    public final static byte RCP_SET_REGISTRY_ITEM = (byte) 0xD5;
    public final static byte RCP_GET_MSG_BUF_CNT = (byte) 0xD8;
    public final static byte RCP_SET_LT = (byte) 0xDA;
    public final static byte RCP_CMD_MODEM_SINGLEREAD = (byte) 0xE2;
    public final static byte RCP_CMD_NACK = (byte) 0xFF;


    /*
     * RCP 数据包定义
     */
    public final static byte RCP_TEST_MODEM_RX = 0x01;
    public final static byte RCP_TEST_SEL_REP = 0x02;
    public final static byte RCP_TEST_MODEM_SEL_REP_E = 0x03;
    public final static byte RCP_TEST_QRY_REP = 0x04;
    public final static byte RCP_TEST_QRYREP_REP = 0x05;
    public final static byte RCP_TEST_EPC_SEL = 0x20;
    public final static byte RCP_TEST_EPC_SELQRY = 0x21;
    public final static byte RCP_TEST_EPC_QRYACK = 0x22;
    public final static byte RCP_TEST_EPC_QRYQRYREP = 0x23;
    public final static byte RCP_TEST_PKT_CAPTURE = 0x10;
    public final static byte RCP_TEST_PKT_CAP_ACK = 0x11;
    public final static byte RCP_TEST_PKT_CAP_UII = 0x12;


    public final static byte RCP_CMD_SECRET = 0x30;
    public final static byte RCP_CMD_INFO = (byte) 0x82;
    public final static byte RCP_CMD_AD_REMOTE = (byte) 0xbb;   // 遥控器
    public final static byte RCP_CMD_AD_CUSTOM = (byte) 0xe1;   // 自定义
    public final static byte RCP_CMD_AD_ADDR = (byte) 0xe2;     // 地址修改
    public final static byte RCP_CMD_AD_OUTCARD = (byte) 0xe3;  // 声光
    public final static byte RCP_CMD_AD_IOOUT = (byte) 0xe4;    // IO输出
    public final static byte RCP_CMD_AD_DATA = (byte) 0xe5;     // 数据类型
    public final static byte RCP_CMD_AD_UART = (byte) 0xe6;     // 串口通讯
    public final static byte RCP_CMD_WIFI_DOWNLOAD = (byte) 0xe7;  // WIFI 下载固件
    public final static byte RCP_CMD_WIFI_PUB = (byte) 0xe8;  // WIFI 共用
    public final static byte RCP_CMD_WIFI_STA = (byte) 0xe9;  // WIFI STA 工作模式
    public final static byte RCP_CMD_WIFI_AP = (byte) 0xea;  // WIFI AP 工作模式
    public final static byte RCP_CMD_SET_LED = (byte) 0xee; // 设置LED

    /**
     * 构造实例
     */
    public PhychipsRcp() {
    }

    /**
     * Attaches the serial channel through the inherited setSio.
     */
    public PhychipsRcp(ADSio sio) {
        this.setSio(sio);
    }

    /**
     * 创建请求命令包
     *
     * @param nType   请求类别或者方式
     * @param nCmd    请求命令
     * @param ArgByte 请求参数
     * @return 请求命令包
     */
    @Override
    public byte[] buildCmdPacketByte(byte nType, byte nCmd, byte[] ArgByte) {
        // Uses the reader address stored in the base class, so that address must be set before
        // building packets meant for a particular reader.
        return this.buildCmdPacketByte(this.getAddress(), nType, nCmd, ArgByte);
    }


    /**
     * 创建设置指定地址阅读器的请求命令包
     *
     * @param nAddr   阅读器地址
     * @param nType   请求类别或者方式
     * @param nCmd    请求命令
     * @param ArgByte 请求参数
     * @return 请求命令包
     */
    @Override
    public byte[] buildCmdPacketByte(int nAddr, byte nType, byte nCmd, byte[] ArgByte) {
        // Outgoing packets always start with PREAMBLE and carry the given address.
        return this.buildCmdPacketByte(PREAMBLE, nAddr, nType, nCmd, ArgByte);
    }

    /**
     * Handles each received chunk in three steps: append it, drop everything before the first
     * 0xCC, then extract as many complete frames as are buffered. For example, buffered bytes 00
     * 11 CC … are shifted so that CC sits at index 0; if no 0xCC is present at all, the whole
     * buffer is discarded.
     */
    @Override
    public void dealPacketByte(ByteEventArg e) {

        // ByteBuffer.put throws BufferOverflowException if the chunk is larger than the space left
        // in the buffer.
        m_oByteRxPkt.put(e.getData());
        // 查找返回包的包头 0xCC
        int i = 0;
        for (i = 0; i < m_oByteRxPkt.position(); i++) {
            if (m_oByteRxPkt.get(i) == PREAMBLE_UP) {
                break;
            }
        }
        // Moves the bytes from the preamble onward down to index 0 through a temporary copy; when
        // i equals the position, meaning no preamble was found, this leaves the buffer empty.
        if (i != 0) {
            ByteBuffer bb = ByteBuffer.allocate(m_oByteRxPkt.position() - i);
            bb.put(m_oByteRxPkt.array(), i, m_oByteRxPkt.position() - i);
            m_oByteRxPkt.clear();
            m_oByteRxPkt.put(bb.array());
        }

        while (m_oByteRxPkt.position() >= LEN_PROTOCOL_MIN) {

            // Masking with 0xFF reads the length as 0–255 rather than as a negative signed byte.
            int len = m_oByteRxPkt.get(INDEX_LENGTH) & 0xFF;

            // A frame longer than the buffer's capacity could never be completed, so all buffered
            // data is dropped.
            if (len + LEN_PROTOCOL_MIN > m_oByteRxPkt.capacity()) {
                m_oByteRxPkt.clear();
                break;
            }

            // The frame is still incomplete, so the bytes are kept until the next call.
            if (m_oByteRxPkt.position() < len + LEN_PROTOCOL_MIN)
                break;

            // The checksum sits at index len + 6, and ConverterUtil.XOR is applied starting at
            // index 0 up to that position. For len 3, the bytes before index 9 are combined and
            // the result is compared with byte 9.
            byte checksum = (byte) ConverterUtil.XOR(m_oByteRxPkt.array(), 0, len + LEN_PROTOCOL_MIN - LEN_CHECKSUM - LEN_ENDMARK);
            if (checksum == m_oByteRxPkt.get(len + LEN_PROTOCOL_MIN - LEN_CHECKSUM - LEN_ENDMARK)) {
                // This inherited flag is set before parsing to record that a frame with a valid
                // checksum has arrived.
                m_bRcpReceivedPacket = true;
                ByteBuffer bb = ByteBuffer.allocate(len + LEN_PROTOCOL_MIN);
                bb.put(m_oByteRxPkt.array(), 0, len + LEN_PROTOCOL_MIN);
                this.parseMsgRspType(new ProtocolEventArg(bb.array()));
                // Clearing resets bb's position to 0, so when no bytes follow the frame, the check
                // below skips putting the just-parsed frame back into the buffer.
                bb.clear();

                // Bytes after this frame are kept as the start of the next one, and the loop reads
                // their length at index 5 without searching for 0xCC again; that search happens
                // only on the next call.
                if (m_oByteRxPkt.position() - (len + LEN_PROTOCOL_MIN) > 0) {
                    bb = ByteBuffer.allocate(m_oByteRxPkt.position() - (len + LEN_PROTOCOL_MIN));
                    bb.put(m_oByteRxPkt.array(), len + LEN_PROTOCOL_MIN, m_oByteRxPkt.position() - (len + LEN_PROTOCOL_MIN));
                }
                m_oByteRxPkt.clear();
                if (bb.position() > 0)
                    m_oByteRxPkt.put(bb.array());
            } else {

                // On a checksum mismatch, everything buffered is dropped, including any bytes
                // after the bad frame, and the loop ends because the position is now 0.
                m_oByteRxPkt.clear();

            }


        }

    }


}
