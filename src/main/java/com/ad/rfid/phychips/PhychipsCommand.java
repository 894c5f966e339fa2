/*
 * Turns reader operations into command frames sent through the given ADRcp, and also works out
 * signal strength from a received tag payload. Custom settings, address, I/O, baud rate and
 * information requests use RCP_MSG_GET or RCP_MSG_SET. Tag access, region, channel, hopping table,
 * power, temperature, RSSI, reset and flash commands use RCP_MSG_CMD, even when they only read.
 * Multi-byte arguments are written big-endian, the ByteBuffer default, and any argument longer
 * than 128 bytes throws BufferOverflowException. No method keeps state, so calls can come in any
 * order.
 */
package com.ad.rfid.phychips;

import com.ad.rfid.ADRcp;
import com.ad.utils.ConverterUtil;

import java.nio.ByteBuffer;

/**
 * Static helpers that build a frame through adr.buildCmdPacketByte and send it. Each returns
 * whatever sendBytePkt returns. Of an argument buffer allocated as 128 bytes, only the bytes
 * written go into the frame.
 */
public class PhychipsCommand
{
    /**
     * 判断是否是RFIN信息
     */
    public static boolean IsAliveRssi(byte[] Data, int length)
    {
        // Data[0] is shifted right by three, then one is added and the result doubled, so 0x30
        // gives 14. A byte of 0x80 or above is sign-extended, which makes the result negative.
        int codelen = ((Data[0] >> 3) + 1) * 2;
        // True exactly when length equals codelen + 4, and the first test then always holds; with
        // codelen 14, only a length of 18 passes.
        if (codelen + 2 < length &&
                codelen + 4 == length)
            return true;
        return false;

    }

    /**
     * Reads the last four bytes, data[length - 4] to data[length - 1], as IsAliveRssi takes them.
     */
    public static String CalcTagRssi(byte[] data, int length)
    {
        // All four bytes are read unsigned, in the range 0 to 255.
        int rssi_i = data[length - 4] & 0xFF;
        int rssi_q = data[length - 3] & 0xFF;
        int gain_i = data[length - 2] & 0xFF;
        int gain_q = data[length - 1] & 0xFF;

        // Each channel becomes a level in dB: 20 times log10 of the raw value, minus its gain and
        // a fixed 63. For example, rssi_i 100 with gain_i 0 gives 40 - 63 = -23.
        double rfin_i = 20 * Math.log10(rssi_i) - gain_i - 33 - 30;
        double rfin_q = 20 * Math.log10(rssi_q) - gain_q - 33 - 30;

        // Converts back to linear amplitude so the two channels can be combined as a vector
        // magnitude.
        rfin_i = Math.pow(10, rfin_i / 20);
        rfin_q = Math.pow(10, rfin_q / 20);

        double tag_rssi = Math.sqrt(Math.pow(rfin_i, 2) + Math.pow(rfin_q, 2));
        return String.format("%.2f", 20 * Math.log10(tag_rssi));
    }

    ///////////////////////////////////////////////////////////////////////////////
    /// INFORMATION
    ///////////////////////////////////////////////////////////////////////////////
    public static boolean GetInformation(ADRcp adr)
    {
        // Information request with no argument bytes (null).
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_GET, PhychipsRcp.RCP_CMD_INFO, null));
    }

    ///////////////////////////////////////////////////////////////////////////////
    /// CONFIG
    ///////////////////////////////////////////////////////////////////////////////
    /// <summary>
    /// STATE
    /// </summary>
    public static boolean GetConfig(ADRcp adr)
    {
        // Reads back the block that SetConfig writes; same command code, but GET instead of SET.
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_GET, PhychipsRcp.RCP_CMD_AD_CUSTOM, null));
    }
    /// <summary>
    /// SET
    /// </summary>
    public static boolean SetConfig(ADRcp adr, byte[] dt)
    {
        // dt goes into the frame unchanged as the whole argument.
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_SET, PhychipsRcp.RCP_CMD_AD_CUSTOM,dt));
    }

    ///////////////////////////////////////////////////////////////////////////////
    /// ADDRESS
    ///////////////////////////////////////////////////////////////////////////////
    /// <summary>
    /// STATE
    /// </summary>
    public static boolean GetAddress(ADRcp adr)
    {
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_GET, PhychipsRcp.RCP_CMD_AD_ADDR, null));
    }
    /// <summary>
    /// SET
    /// </summary>
    public static boolean SetAddress(ADRcp adr, int address)
    {
        ByteBuffer bb = ByteBuffer.allocate(128);
        // The address is sent high byte first and only its low 16 bits count: 0x1234 gives 12 34,
        // and 0x12345 gives 23 45.
        bb.put((byte)(address>>8));
        bb.put((byte)address);
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_SET, PhychipsRcp.RCP_CMD_AD_ADDR,ConverterUtil.GetData(bb.array(), 0, bb.position())));
    }

    ///////////////////////////////////////////////////////////////////////////////
    /// IO
    ///////////////////////////////////////////////////////////////////////////////
    /// <summary>
    /// STATE
    /// </summary>
    public static boolean GetIOOut(ADRcp adr) {
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_GET, PhychipsRcp.RCP_CMD_AD_IOOUT, null));
    }
    /// <summary>
    /// SET
    /// type: 1=only i/o output
    /// time: time_ns/50ms
    /// </summary>
    public static boolean SetIOOut(ADRcp adr, int type, int delay)
    {
        ByteBuffer bb = ByteBuffer.allocate(128);
        // type and delay are each cut to their low byte, so a delay of 300 is sent as 44.
        bb.put((byte)type);
        bb.put((byte)delay);
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_SET, PhychipsRcp.RCP_CMD_AD_IOOUT, ConverterUtil.GetData(bb.array(), 0, bb.position())));
    }

    ///////////////////////////////////////////////////////////////////////////////
    /// OUTCARD
    ///////////////////////////////////////////////////////////////////////////////
    /// <summary>
    /// GET
    /// </summary>
    public static boolean GetOutCard(ADRcp adr) {
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_GET, PhychipsRcp.RCP_CMD_AD_OUTCARD, null));
    }
    /// <summary>
    /// Custom Data
    /// </summary>
    public static boolean ClsCustomData(ADRcp adr) {
        ByteBuffer bb = ByteBuffer.allocate(128);
        // The only argument is a single zero byte, sent with the same command code that
        // SetCustomData uses.
        bb.put((byte)0);
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_SET, PhychipsRcp.RCP_CMD_AD_DATA, ConverterUtil.GetData(bb.array(), 0, bb.position())));
    }
    /// <summary>
    /// Custom Data
    /// </summary>
    public static boolean SetCustomData(ADRcp adr, byte[] dt) {
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_SET, PhychipsRcp.RCP_CMD_AD_DATA, dt));
    }

    /// <summary>
    /// GET
    /// </summary>
    public static boolean GetCustomData(ADRcp adr) {
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_GET, PhychipsRcp.RCP_CMD_AD_DATA, null));
    }
    /// <summary>
    /// SET
    /// </summary>
    public static boolean SetOutCard(ADRcp adr, byte[] dt) {
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_SET, PhychipsRcp.RCP_CMD_AD_OUTCARD, dt));
    }

    ///////////////////////////////////////////////////////////////////////////////
    /// REMOTE IO
    ///////////////////////////////////////////////////////////////////////////////
    /// <summary>
    /// Remote IO control command
    /// index: 4 = R/K1; 5 = R/K2
    /// status: 0 = close; 1 = open
    /// </summary>
    public static boolean RemoteIO(ADRcp adr, int index, int status)
    {
        ByteBuffer bb = ByteBuffer.allocate(128);
        // index and status each become one byte, index first.
        bb.put((byte)index);
        bb.put((byte)status);
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_SET, PhychipsRcp.RCP_CMD_AD_REMOTE, ConverterUtil.GetData(bb.array(), 0, bb.position())));
    }

    ///////////////////////////////////////////////////////////////////////////////
    /// SECRET-TAG
    ///////////////////////////////////////////////////////////////////////////////
    /// <summary>
    /// SECRET
    /// </summary>
    public static boolean SecretTag(ADRcp adr)
    {
        // SET message with no argument bytes.
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_SET, PhychipsRcp.RCP_CMD_SECRET, null));
    }

    ///////////////////////////////////////////////////////////////////////////////
    /// BAUDRATE
    ///////////////////////////////////////////////////////////////////////////////
    public static boolean GetBaudrate(ADRcp adr)
    {
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_GET, PhychipsRcp.RCP_CMD_AD_UART, null));
    }

    /// <summary>
    /// type: 0 - USB
    ///       1 - RS232
    ///       2 - RS485
    /// baudrate: 0=19,200 1=115,200
    /// </summary>
    public static boolean SetBaudrate(ADRcp adr, int type, int baudrate)
    {
        ByteBuffer bb = ByteBuffer.allocate(128);
        // Two bytes, port type then baud code, each cut to its low byte.
        bb.put((byte)type);
        bb.put((byte)baudrate);
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_SET, PhychipsRcp.RCP_CMD_AD_UART, ConverterUtil.GetData(bb.array(), 0, bb.position())));
    }

    ///////////////////////////////////////////////////////////////////////////////
    /// EPC-ISO18000-6C
    ///////////////////////////////////////////////////////////////////////////////
    public static boolean Identify6C(ADRcp adr)
    {
        // Tag identification takes no argument.
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_CMD, PhychipsRcp.RCP_CMD_READ_C_UII, null));
    }

    /**
     * Argument layout, in order: all of ap, ul as two bytes, the first ul bytes of epc, mb, then
     * sa and dl as two bytes each. With a 4-byte ap and ul of 12 this makes 23 bytes. With ul of
     * 0, epc is skipped and may be null, giving 11 bytes.
     */
    public static boolean Read6C(ADRcp adr, byte[] ap, short ul, byte[] epc, byte mb, short sa, short dl)
    {
        ByteBuffer bb = ByteBuffer.allocate(128);
        bb.put(ap);	/// 偶尔需要
        bb.putShort(ul);	/// 偶尔需要
        // ul is the number of epc bytes copied, so an epc shorter than ul throws
        // IndexOutOfBoundsException.
        if((ul)>0)
            bb.put(epc,0,ul);	/// 偶尔需要
        bb.put(mb);
        bb.putShort(sa);
        bb.putShort(dl);
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_CMD, PhychipsRcp.RCP_CMD_READ_C_DT,ConverterUtil.GetData(bb.array(), 0, bb.position())));
    }

    /**
     * Same layout as Read6C, except that sa is copied whole from the array and all of dt follows
     * dl. dl is written as given, not taken from dt.length.
     */
    public static boolean Write6C(ADRcp adr, byte[] ap, short ul, byte[] epc, byte mb, byte[] sa, short dl, byte[] dt)
    {
        ByteBuffer bb = ByteBuffer.allocate(128);
        bb.put(ap);	/// 偶尔需要
        bb.putShort(ul);	/// 偶尔需要
        if((ul)>0)
            bb.put(epc,0,ul);	/// 偶尔需要
        bb.put(mb);
        bb.put(sa);
        bb.putShort(dl);
        bb.put(dt);
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_CMD, PhychipsRcp.RCP_CMD_WRIT_C_DT,ConverterUtil.GetData(bb.array(), 0, bb.position())));
    }

    /**
     * Splits sa high byte first, the same bytes putShort would write, and hands over to the array
     * overload.
     */
    public static boolean Write6C(ADRcp adr, byte[] ap, short ul, byte[] epc, byte mb, short sa, short dl, byte[] dt)
    {
        byte[] usa = new byte[2];
        usa[0] = (byte)(sa>>8);
        usa[1] = (byte)sa;

        return Write6C(adr,ap,ul,epc,mb,usa,dl,dt);
    }

    /**
     * Fixed five-byte argument: the constant 2, then mtnu and mtime cut to one byte each, then the
     * low 16 bits of cycle, high byte first, so a cycle of 1000 (0x03E8) gives 03 E8.
     */
    public static boolean StartAutoRead(ADRcp adr, int type, int mtnu, int mtime,  int cycle)
    {
        byte[] param = new byte[5];
        param[0] = 2;
        param[1] = (byte)mtnu;
        param[2] = (byte)mtime;
        param[3] = (byte)((cycle & 0xff00) >> 8);                      // 高字节
        param[4] = (byte)(cycle & 0xff);                               // 低字节

        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_CMD, PhychipsRcp.RCP_CMD_STRT_AUTO_READ_EX,param));
    }

    public static boolean StopAutoRead(ADRcp adr)
    {
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_CMD, PhychipsRcp.RCP_CMD_STOP_AUTO_READ_EX, null));
    }

    /**
     * Same argument layout as Read6C, sent with the block-erase command code.
     */
    public static boolean BlockErase6C(ADRcp adr, byte[] ap, short ul, byte[] epc, byte mb, short sa, short dl)
    {
        ByteBuffer bb = ByteBuffer.allocate(128);
        bb.put(ap);	/// 偶尔需要
        bb.putShort(ul);	/// 偶尔需要
        if((ul)>0)
            bb.put(epc,0,ul);	/// 偶尔需要
        bb.put(mb);
        bb.putShort(sa);
        bb.putShort(dl);
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_CMD, PhychipsRcp.RCP_CMD_BLOCKERASE_C_DT,ConverterUtil.GetData(bb.array(), 0, bb.position())));
    }

    /**
     * The Read6C layout followed by all of dt; dl is not derived from dt.length.
     */
    public static boolean BlockWrite6C(ADRcp adr, byte[] ap, short ul, byte[] epc, byte mb, short sa, short dl, byte[] dt)
    {
        ByteBuffer bb = ByteBuffer.allocate(128);
        bb.put(ap);	/// 偶尔需要
        bb.putShort(ul);	/// 偶尔需要
        if((ul)>0)
            bb.put(epc,0,ul);	/// 偶尔需要
        bb.put(mb);
        bb.putShort(sa);
        bb.putShort(dl);
        bb.put(dt);
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_CMD, PhychipsRcp.RCP_CMD_BLOCKWRITE_C_DT,ConverterUtil.GetData(bb.array(), 0, bb.position())));
    }

    /**
     * Password, ul, the selected epc bytes, then all of ld.
     */
    public static boolean Lock6C(ADRcp adr, byte[] ap, short ul, byte[] epc, byte[] ld)
    {
        ByteBuffer bb = ByteBuffer.allocate(128);
        bb.put(ap);	/// 偶尔需要
        bb.putShort(ul);	/// 偶尔需要
        if((ul)>0)
            bb.put(epc,0,ul);	/// 偶尔需要
        bb.put(ld);
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_CMD, PhychipsRcp.RCP_CMD_LOCK_C,ConverterUtil.GetData(bb.array(), 0, bb.position())));
    }

    /**
     * kp is copied whole where the other tag commands put ap, and the single recom byte ends the
     * argument.
     */
    public static boolean Kill6C(ADRcp adr,byte[] kp, short ul, byte[] epc, byte recom)
    {
        ByteBuffer bb = ByteBuffer.allocate(128);
        bb.put(kp);	/// 偶尔需要
        bb.putShort(ul);	/// 偶尔需要
        if((ul)>0)
            bb.put(epc,0,ul);	/// 偶尔需要
        bb.put(recom);
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_CMD, PhychipsRcp.RCP_CMD_KILL_RECOM_C,ConverterUtil.GetData(bb.array(), 0, bb.position())));
    }

    ///////////////////////////////////////////////////////////////////////////////
    /// RFID FH-LBT
    ///////////////////////////////////////////////////////////////////////////////
    public static boolean GetFhLbt(ADRcp adr)
    {
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_CMD, PhychipsRcp.RCP_CMD_GET_FH_LBT, null));
    }
    /**
     * Eleven bytes: rt, it, cst and rfl as two bytes each, then rh, lbt and cw as one byte each.
     */
    public static boolean SetFhLbt(ADRcp adr, short rt, short it, short cst, short rfl, byte rh, byte lbt, byte cw)
    {
        ByteBuffer bb = ByteBuffer.allocate(128);
        bb.putShort(rt);
        bb.putShort(it);
        bb.putShort(cst);
        bb.putShort(rfl);
        bb.put(rh);
        bb.put(lbt);
        bb.put(cw);
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_CMD, PhychipsRcp.RCP_CMD_SET_FH_LBT, ConverterUtil.GetData(bb.array(), 0, bb.position())));
    }

    ///////////////////////////////////////////////////////////////////////////////
    /// RFID REGION
    ///////////////////////////////////////////////////////////////////////////////
    public static boolean GetRegion(ADRcp adr)
    {
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_CMD, PhychipsRcp.RCP_CMD_GET_REGION, null));
    }
    public static boolean SetRegion(ADRcp adr, byte type)
    {
        ByteBuffer bb = ByteBuffer.allocate(128);
        // A single one-byte argument.
        bb.put(type);
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_CMD, PhychipsRcp.RCP_CMD_SET_REGION, ConverterUtil.GetData(bb.array(), 0, bb.position())));
    }

    ///////////////////////////////////////////////////////////////////////////////
    /// RFID CHANNEL & FREQUENCY
    ///////////////////////////////////////////////////////////////////////////////
    public static boolean GetChannel(ADRcp adr)
    {
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_CMD, PhychipsRcp.RCP_CMD_GET_CH, null));
    }
    public static boolean SetChannel(ADRcp adr, byte cn, byte cno)
    {
        ByteBuffer bb = ByteBuffer.allocate(128);
        // cn then cno, one byte each.
        bb.put(cn);
        bb.put(cno);

        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_CMD, PhychipsRcp.RCP_CMD_SET_CH, ConverterUtil.GetData(bb.array(), 0, bb.position())));
    }

    public static boolean GetFrequencyTable(ADRcp adr)
    {
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_CMD, PhychipsRcp.RCP_CMD_GET_HOPPING_TBL, null));
    }
    public static boolean SetFrequencyTable(ADRcp adr, short ts, byte[] cn)
    {
        ByteBuffer bb = ByteBuffer.allocate(128);
        // ts is written as given, not derived from cn.length, and a cn longer than 126 bytes
        // overflows the 128-byte buffer.
        bb.putShort(ts);
        bb.put(cn);

        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_CMD, PhychipsRcp.RCP_CMD_SET_HOPPING_TBL, ConverterUtil.GetData(bb.array(), 0, bb.position())));
    }

    ///////////////////////////////////////////////////////////////////////////////
    /// RFID POWER
    ///////////////////////////////////////////////////////////////////////////////
    public static boolean GetTxPower(ADRcp adr)
    {
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_CMD, PhychipsRcp.RCP_CMD_GET_TX_PWR, null));
    }
    public static boolean SetTxPower(ADRcp adr, short pwr)
    {
        ByteBuffer bb = ByteBuffer.allocate(128);
        // Two bytes, high byte first, so 200 is sent as 00 C8.
        bb.putShort(pwr);
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_CMD, PhychipsRcp.RCP_CMD_SET_TX_PWR, ConverterUtil.GetData(bb.array(), 0, bb.position())));
    }


    ///////////////////////////////////////////////////////////////////////////////
    /// RFID TEMPERATURE
    ///////////////////////////////////////////////////////////////////////////////
    public static boolean GetTemperature(ADRcp adr)
    {
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_CMD, PhychipsRcp.RCP_GET_TEMPERATURE, null));
    }

///////////////////////////////////////////////////////////////////////////////
/// RFID RSSI
///////////////////////////////////////////////////////////////////////////////
    public static boolean GetRssi(ADRcp adr)
    {
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_CMD, PhychipsRcp.RCP_CMD_GET_RSSI, null));
    }

    /**
     * Reset takes no argument.
     */
    public static boolean ResetSystem(ADRcp adr){return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_CMD, PhychipsRcp.RCP_CMD_CTL_RESET, null ));}
    public static boolean UpdateRegistry(ADRcp adr)
    {
        ByteBuffer bb = ByteBuffer.allocate(128);
        // Flash update sends the single byte 1, while EraseRegistry below sends 255 (0xFF) with a
        // different command code.
        bb.put((byte)1);
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_CMD, PhychipsRcp.RCP_UPDATE_FLASH, ConverterUtil.GetData(bb.array(), 0, bb.position())));
    }
    public static boolean EraseRegistry(ADRcp adr)
    {
        ByteBuffer bb = ByteBuffer.allocate(128);
        bb.put((byte)255);
        return adr.sendBytePkt(adr.buildCmdPacketByte(PhychipsRcp.RCP_MSG_CMD, PhychipsRcp.RCP_ERASE_FLASH, ConverterUtil.GetData(bb.array(), 0, bb.position())));
    }
}
