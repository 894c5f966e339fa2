/*
 * Holds the reader's sound-and-light output settings and converts them to and from a fixed 48-byte
 * layout: seven single-byte fields, a 20-byte head block, EndLen, then a 20-byte end block.
 * AddRange fills the fields from a received array in that order, and ToArray writes them back in
 * the same order, so the two must be changed together. The array constructor relies on AddRange
 * succeeding.
 */
package com.ad.rfid.phychips;

import java.nio.ByteBuffer;

/**
 * Phychips 声光 参数
 */
public class PhychipsOutcardParameters {

    public byte Enabled;    // 总体使能
    public byte Type;       // 类型 0：EPC 1：PC 2：UII, 3:DA72 4:BCR
    public byte Length;     // 输出长度
    public byte IsEnter;    // 是否回车
    public byte OutStart;   // 起始位置
    public byte OutByte;    // 输出几位
    public byte HeadLen;    // 输出数据前面的字符长度
    public byte[] HeadData; // 输出数据前面的字符 最长20个字节
    public byte EndLen;     // 输出数据后面的字符长度
    public byte[] EndData;  // 输出数据后面的字符 最长20个字节

    /**
     * With these defaults, output is off and the head and end blocks are zero-filled, so ToArray
     * already yields 48 bytes.
     */
    public PhychipsOutcardParameters() {
        Enabled = 0; // 默认关闭总体开关
        Type = 1;    // 默认是PC
        Length = 8;  // 默认输出长度是8
        IsEnter = 1; // 默认回车
        OutStart = 2; // 默认从第二位开始输出
        OutByte = 3; // 默认输出3位

        HeadLen = 0;
        HeadData = new byte[20];
        EndLen = 0;
        EndData = new byte[20];
    }

    /**
     * 构造声光参数
     *
     * @param data 声光参数byte数组，不足48个字节时抛出IllegalArgumentException
     */
    public PhychipsOutcardParameters(byte[] data) {
        if (!AddRange(data))
            throw new IllegalArgumentException("outcard parameters need 48 bytes");
    }


    /**
     * 将接受到的byte[]转换成声光参数
     */
    public boolean AddRange(byte[] data) {
        try {
            int count = 0;
            this.Enabled = data[count++];
            // Only values above 1 are clamped; because byte is signed, input bytes 0x80–0xFF read
            // as negative and are kept unchanged.
            if (this.Enabled > 1)
                this.Enabled = 1;
            this.Type = data[count++];
            if (this.Type > 4)
                this.Type = 4;
            this.Length = data[count++];
            this.IsEnter = data[count++];
            if (this.IsEnter > 1)
                this.IsEnter = 1;
            this.OutStart = data[count++];
            this.OutByte = data[count++];
            this.HeadLen = data[count++];
            if (this.HeadLen > 20)
                this.HeadLen = 20;
            // Each block always consumes 20 input bytes whatever HeadLen says, so EndLen always
            // sits at offset 27 and EndData at offsets 28–47.
            this.HeadData = new byte[20];
            for (int i = 0; i < 20; i++) {
                this.HeadData[i] = data[count++];
            }
            this.EndLen = data[count++];
            if (this.EndLen > 20)
                this.EndLen = 20;
            this.EndData = new byte[20];
            for (int i = 0; i < 20; i++) {
                this.EndData[i] = data[count++];
            }
            return true;
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        return false;
    }

    /**
     * 转换为byte数组
     *
     * @return 参数的byte数组
     */
    public byte[] ToArray() {
        // The 64-byte buffer leaves spare room, and the copy below trims the result to the bytes
        // actually written (48 with 20-byte blocks); head and end arrays totalling more than 56
        // bytes would overflow it.
        ByteBuffer ret = ByteBuffer.allocate(64);
        ret.put(this.Enabled);
        ret.put(this.Type);
        ret.put(this.Length);
        ret.put(this.IsEnter);
        ret.put(this.OutStart);
        ret.put(this.OutByte);
        ret.put(this.HeadLen);
        ret.put(this.HeadData);
        ret.put(this.EndLen);
        ret.put(this.EndData);
        ByteBuffer bb = ByteBuffer.allocate(ret.position());
        bb.put(ret.array(), 0, ret.position());
        return bb.array();
    }

}
