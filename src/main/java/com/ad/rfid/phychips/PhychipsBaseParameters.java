package com.ad.rfid.phychips;

import java.nio.ByteBuffer;

/**
 * 基本参数
 */
public class PhychipsBaseParameters
{
    /**
     * Factory defaults used when no data has been read from the device.
     */
    public PhychipsBaseParameters()
    {
        WorkMode = (byte)0x01; /*!< Work mode */     // 数据输出方式 0：为单击输出 1：关键字输出
        OutMode = (byte)0x00; /*!< Out mode */      // 输出方式 0：网络  1：韦根     2：串口     4：ACS&Wg
        ByteOffset = (byte)0x02; /*!< Out Wiegand byte offset */ // 输出方式设置
        OutInterval = (byte)0x1E; /*!< Out Interval */

        PulseWidth = (byte)0x0A; /*!< Pulse width */
        PulsePeriod = (byte)0x0F; /*!< Pulse period */
        ReadCount = (byte)0x01; /*!< Read count */
        ReadInterval = (byte)0x0A; /*!< Read interval */
        Sameid = (byte)0x01; /*!< Same id */

        Beep = (byte)0x01; /*!< Beep */
        Trigger = (byte)0x00; /*!< Trigger */
        DAC = (byte)0x00; /*!< DAC */
        MEnabled = (byte)0x00; /*!< Mifare enabled */
        MBlock = (byte)0x02; /*!< Mifare block */

        MStart = (byte)0x00; /*!< Mifare start */
        MLength = (byte)0x06; /*!< Mifare length */
        Key = (byte)0x00; /*!< Mifare key */
        Feedback = (byte)0x00;

        Rev = new byte[2];
        Rev[0] = 0x00;
        Rev[1] = 0x00;
    }

    /**
     * Rev is allocated before parsing because AddRange writes into it. An array too short to parse
     * throws IllegalArgumentException.
     */
    public PhychipsBaseParameters(byte[] data)
    {
        Rev = new byte[2];
        if (!AddRange(data))
            throw new IllegalArgumentException("base parameters need 20 bytes");
    }

    /**
     * Reads the fields in order from index 0 and clamps several of them to allowed ranges. A short
     * array throws partway through, so the fields read before that keep their new values and the
     * method returns false.
     */
    public boolean AddRange(byte[] data)
    {
        int count = 0;

        try
        {
            WorkMode = data[count++];                          // 工作模式 数据输出方式 0：为单击输出 1：关键字输出
            // Bytes are signed, so values from 0x80 up are negative and pass this upper-bound
            // check unchanged.
            if (WorkMode > 0x01) WorkMode = 0x01;               // 输出方式 0：网络  1：韦根     2：串口     4：ACS&Wg
            OutMode = data[count++];
            if (OutMode > 0x07) OutMode = 0x00;                 // 输出方式设置
            ByteOffset = data[count++];
            if (ByteOffset < 0 || ByteOffset > 0x40) ByteOffset = 0;

            OutInterval = data[count++];
            PulseWidth = data[count++];
            PulsePeriod = data[count++];
            ReadCount = data[count++];
            ReadInterval = data[count++];
            Sameid = data[count++];

            Beep = data[count++];
            if (Beep < 0 || Beep > 1) Beep = 1;
            Trigger = data[count++];
            DAC = data[count++];
            MEnabled = data[count++];
            // This checks the old MBlock before it is overwritten on the next line, so it has no
            // effect on the parsed value.
            if(MBlock > 0x01) MBlock = 0x01;
            MBlock = data[count++];
            // MBlock outside 1..3 falls back to 2. MStart and MLength below also fall back to 2,
            // not to their defaults from the constructor.
            if (MBlock < 1 || MBlock > 3) MBlock = 2;

            MStart = data[count++];
            if (MStart < 0 || MStart > 7) MStart = 2;
            MLength = data[count++];
            if (MLength < 1 || MLength > 8) MLength = 2;
            Key = data[count++];
            Feedback = data[count++];

            Rev[0] = data[count++];
            Rev[1] = data[count++];
        }
        catch (Exception ex)
        {
            System.out.println(ex.toString());
            return false;
        }
        return true;
    }

    /**
     * 将basepara转换成返回值
     */
    public byte[] ToArray()
    {
        // The 204-byte buffer is scratch space. Only the 20 bytes actually written are copied into
        // the returned array.
        ByteBuffer ret = ByteBuffer.allocate(204);
        ret.put(WorkMode);
        ret.put(OutMode);
        ret.put(ByteOffset);
        ret.put(OutInterval);
        ret.put(PulseWidth);
        ret.put(PulsePeriod);
        ret.put(ReadCount);
        ret.put(ReadInterval);
        ret.put(Sameid);
        ret.put(Beep);
        ret.put(Trigger);
        ret.put(DAC);
        ret.put(MEnabled);
        ret.put(MBlock);
        ret.put(MStart);
        ret.put(MLength);
        ret.put(Key);
        ret.put(Feedback);
        ret.put(Rev);

        ByteBuffer bb = ByteBuffer.allocate(ret.position());
        bb.put(ret.array(), 0, ret.position());

        return bb.array();
    }

    public byte WorkMode; /*!< Work mode */
    public byte OutMode; /*!< Out mode */
    public byte ByteOffset; /*!< Out Wiegand byte offset */
    public byte OutInterval; /*!< Out Interval */
    public byte PulseWidth; /*!< Pulse width */
    public byte PulsePeriod; /*!< Pulse period */
    public byte ReadCount; /*!< Read count */
    public byte ReadInterval; /*!< Read interval */
    public byte Sameid; /*!< Same id */
    public byte Beep; /*!< Beep */
    public byte Trigger; /*!< Trigger */
    public byte DAC; /*!< DAC */
    public byte MEnabled; /*!< Mifare enabled */
    public byte MBlock; /*!< Mifare block */
    public byte MStart; /*!< Mifare start */
    public byte MLength; /*!< Mifare length */
    public byte Key; /*!< Mifare key */
    public byte Feedback;
    public byte[] Rev; /*!< Reserved = new byte[2]
    */
}
