/*
 * Builds the byte frames sent to a passive RFID reader. Each static method fills a fresh 128-byte
 * ByteBuffer with the start byte, the device address as low byte then high byte, a command code, a
 * message type and a payload length, followed by the payload. The last byte is a checksum from
 * ConverterUtil.XOR over everything written before it. The written range is then handed to
 * ConverterUtil.GetData. The methods share no state and can be called in any order, but the
 * checksum must stay the last put because it covers every earlier byte.
 */
package com.ad.rfid.passive;

import com.ad.utils.ConverterUtil;

import java.nio.ByteBuffer;

/**
 * Builds reader command packets: start byte, address (lsb, msb), command, type,
 * payload length, payload, XOR checksum.
 */
public class PassiveCmdPacket {
	
	/**
	 * Asks for reader information with an empty payload. The address bytes are fixed at 0xFF 0xFF
	 * rather than taken from a parameter, so this frame is identical whatever device address is in
	 * use.
	 */
	public static byte[] GetInformation()
	{
		// Six header bytes plus the checksum leave room for at most 121 payload bytes in 128; a
		// longer payload makes a put throw BufferOverflowException.
		ByteBuffer bb = ByteBuffer.allocate(128);
		bb.put(PassiveRcp.PREAMBLE);
		bb.put((byte)0xFF);
		bb.put((byte)0xFF);
		bb.put(PassiveRcp.RCP_CMD_INFO);
		bb.put(PassiveRcp.RCP_MSG_GET);
		bb.put((byte)0x00);
		
		// bb.position() is the number of bytes written so far, so the checksum spans the start
		// byte through the last payload byte; any field put after this line would fall outside it.
		byte bcc = (byte)ConverterUtil.XOR(bb.array(), 0, bb.position());
		bb.put(bcc);
		
		// Only the range 0..position goes to GetData, here the 7 bytes written, not the unused
		// tail of the 128-byte array.
		return ConverterUtil.GetData(bb.array(), 0, bb.position());
	}
	
	/**
	 * Same empty-payload frame as GetInformation, but with the caller's address and the PARA
	 * command.
	 */
	public static byte[] GetConfig(int address)
	{
		ByteBuffer bb = ByteBuffer.allocate(128);
		bb.put(PassiveRcp.PREAMBLE);
		// The address is split low byte first by % and /: 4660 (0x1234) gives 0x34 then 0x12. Only
		// 0..65535 encodes faithfully; larger values lose high bits in the byte cast, and a
		// negative value leaves a negative remainder, so -1 gives 0xFF then 0x00.
		bb.put((byte)(address % 256));//lsb
		bb.put((byte)(address / 256));//msb
		bb.put(PassiveRcp.RCP_CMD_PARA);
		bb.put(PassiveRcp.RCP_MSG_GET);
		bb.put((byte)0x00);
		
		byte bcc = (byte)ConverterUtil.XOR(bb.array(), 0, bb.position());
		bb.put(bcc);
		
		return ConverterUtil.GetData(bb.array(), 0, bb.position());
	}
	
	/**
	 * para becomes the payload and its length fills the length byte, so para must not be null
	 * (para.length throws NullPointerException) and must hold at most 121 bytes.
	 */
	public static byte[] SetConfig(int address, byte[] para)
	{
		ByteBuffer bb = ByteBuffer.allocate(128);
		bb.put(PassiveRcp.PREAMBLE);
		bb.put((byte)(address % 256));//lsb
		bb.put((byte)(address / 256));//msb
		bb.put(PassiveRcp.RCP_CMD_PARA);
		bb.put(PassiveRcp.RCP_MSG_SET);
		bb.put((byte)para.length);
		bb.put(para);
		
		byte bcc = (byte)ConverterUtil.XOR(bb.array(), 0, bb.position());
		bb.put(bcc);
		
		return ConverterUtil.GetData(bb.array(), 0, bb.position());
	}
	
	/**
	 * The TCPIP, CANBUS and SYRIS getters and setters use the SENIOR_GET and SENIOR_SET message
	 * types instead of MSG_GET and MSG_SET. Getters send an empty payload; setters copy para into
	 * the buffer as given.
	 */
	public static byte[] GetTcpip(int address)
	{
		ByteBuffer bb = ByteBuffer.allocate(128);
		bb.put(PassiveRcp.PREAMBLE);
		bb.put((byte)(address % 256));
		bb.put((byte)(address / 256));
		bb.put(PassiveRcp.RCP_CMD_TCPIP);
		bb.put(PassiveRcp.RCP_MSG_SENIOR_GET);
		bb.put((byte)0x00);
		
		byte bcc = (byte)ConverterUtil.XOR(bb.array(), 0, bb.position());
		bb.put(bcc);
		
		return ConverterUtil.GetData(bb.array(), 0, bb.position());
	}
	
	public static byte[] SetTcpip(int address, byte[] para)
	{
		ByteBuffer bb = ByteBuffer.allocate(128);
		bb.put(PassiveRcp.PREAMBLE);
		bb.put((byte)(address % 256));
		bb.put((byte)(address / 256));
		bb.put(PassiveRcp.RCP_CMD_TCPIP);
		bb.put(PassiveRcp.RCP_MSG_SENIOR_SET);
		bb.put((byte)para.length);
		bb.put(para);
		
		byte bcc = (byte)ConverterUtil.XOR(bb.array(), 0, bb.position());
		bb.put(bcc);
		
		return ConverterUtil.GetData(bb.array(), 0, bb.position());
	}
	
	public static byte[] GetCanbus(int address)
	{
		ByteBuffer bb = ByteBuffer.allocate(128);
		bb.put(PassiveRcp.PREAMBLE);
		bb.put((byte)(address % 256));
		bb.put((byte)(address / 256));
		bb.put(PassiveRcp.RCP_CMD_CANBUS);
		bb.put(PassiveRcp.RCP_MSG_SENIOR_GET);
		bb.put((byte)0x00);
		
		byte bcc = (byte)ConverterUtil.XOR(bb.array(), 0, bb.position());
		bb.put(bcc);
		
		return ConverterUtil.GetData(bb.array(), 0, bb.position());
	}
	
	/**
	 * Same layout as SetTcpip, differing only in the CANBUS command code.
	 */
	public static byte[] SetCanbus(int address, byte[] para)
	{
		ByteBuffer bb = ByteBuffer.allocate(128);
		bb.put(PassiveRcp.PREAMBLE);
		bb.put((byte)(address % 256));
		bb.put((byte)(address / 256));
		bb.put(PassiveRcp.RCP_CMD_CANBUS);
		bb.put(PassiveRcp.RCP_MSG_SENIOR_SET);
		bb.put((byte)para.length);
		bb.put(para);
		
		byte bcc = (byte)ConverterUtil.XOR(bb.array(), 0, bb.position());
		bb.put(bcc);
		
		return ConverterUtil.GetData(bb.array(), 0, bb.position());
	}
	
	public static byte[] GetSyris(int address)
	{
		ByteBuffer bb = ByteBuffer.allocate(128);
		bb.put(PassiveRcp.PREAMBLE);
		bb.put((byte)(address % 256));
		bb.put((byte)(address / 256));
		bb.put(PassiveRcp.RCP_CMD_SYRIS);
		bb.put(PassiveRcp.RCP_MSG_SENIOR_GET);
		bb.put((byte)0x00);
		
		byte bcc = (byte)ConverterUtil.XOR(bb.array(), 0, bb.position());
		bb.put(bcc);
		
		return ConverterUtil.GetData(bb.array(), 0, bb.position());
	}
	
	/**
	 * Same layout as SetTcpip, differing only in the SYRIS command code; compare InitSyris, which
	 * pairs a different command with plain MSG_SET.
	 */
	public static byte[] SetSyris(int address, byte[] para)
	{
		ByteBuffer bb = ByteBuffer.allocate(128);
		bb.put(PassiveRcp.PREAMBLE);
		bb.put((byte)(address % 256));
		bb.put((byte)(address / 256));
		bb.put(PassiveRcp.RCP_CMD_SYRIS);
		bb.put(PassiveRcp.RCP_MSG_SENIOR_SET);
		bb.put((byte)para.length);
		bb.put(para);
		
		byte bcc = (byte)ConverterUtil.XOR(bb.array(), 0, bb.position());
		bb.put(bcc);
		
		return ConverterUtil.GetData(bb.array(), 0, bb.position());
	}
	
	/**
	 * Empty-payload identify request under EPC_IDEN; Identify6CMult and Identify6B differ only in
	 * the command code.
	 */
	public static byte[] Identify6C(int address)
	{
		ByteBuffer bb = ByteBuffer.allocate(128);
		bb.put(PassiveRcp.PREAMBLE);
		bb.put((byte)(address % 256));
		bb.put((byte)(address / 256));
		bb.put(PassiveRcp.RCP_CMD_EPC_IDEN);
		bb.put(PassiveRcp.RCP_MSG_GET);
		bb.put((byte)0x00);
		
		byte bcc = (byte)ConverterUtil.XOR(bb.array(), 0, bb.position());
		bb.put(bcc);
		
		return ConverterUtil.GetData(bb.array(), 0, bb.position());
	}
	
	/**
	 * The payload is always three bytes, mem, state and the halved length, which is why the length
	 * byte is the constant 3.
	 */
	public static byte[] Read6C(int address, byte mem, byte state, byte length)
	{
		int intLengthTemp = 0;
		// length is halved with rounding up: 5 gives 3, 4 gives 2, 0 gives 0. For a negative byte,
		// which an argument above 127 becomes after the caller's cast, % 2 is not positive, so -56
		// gives -28 and is sent as 0xE4.
		if(length % 2 > 0)
		{
			intLengthTemp = length / 2 + 1;
		}else {
			intLengthTemp = length / 2;
		}
		
		ByteBuffer bb = ByteBuffer.allocate(128);
		bb.put(PassiveRcp.PREAMBLE);
		bb.put((byte)(address % 256));//lsb
		bb.put((byte)(address / 256));//msb
		bb.put(PassiveRcp.RCP_CMD_EPC_RW);
		bb.put(PassiveRcp.RCP_MSG_GET);
		bb.put((byte)0x03);
		
		bb.put(mem);
		bb.put(state);
		bb.put((byte)intLengthTemp);
		
		byte bcc = (byte)ConverterUtil.XOR(bb.array(), 0, bb.position());
		bb.put(bcc);
		
		return ConverterUtil.GetData(bb.array(), 0, bb.position());
	}
	
	/**
	 * data is written as given, so its size should equal length; the declared payload length is
	 * computed from length, not from data.length.
	 */
	public static byte[] Write6C(int address, byte mem, byte state, byte length, byte[] data)
	{
		int intLengthTemp = 0;
		if(length % 2 > 0)
		{
			intLengthTemp = length / 2 + 1;
		}else {
			intLengthTemp = length / 2;
		}
		
		ByteBuffer bb = ByteBuffer.allocate(128);
		bb.put(PassiveRcp.PREAMBLE);
		bb.put((byte)(address % 256));//lsb
		bb.put((byte)(address / 256));//msb
		bb.put(PassiveRcp.RCP_CMD_EPC_RW);
		bb.put(PassiveRcp.RCP_MSG_SET);
		// The payload length counts mem, state and the count byte plus two bytes per counted unit.
		// For length 5: count 3, so 3*2+3 = 9, made up of 3 lead bytes, 5 data bytes and 1 pad
		// byte.
		bb.put((byte)(intLengthTemp * 2 + 3));
		
		bb.put(mem);
		bb.put(state);
		bb.put((byte)intLengthTemp);
		bb.put(data);
		// An odd byte count is padded with 0x00 so the bytes after the count byte equal count*2.
		// Without the pad, the declared length would exceed the bytes actually sent by one.
		if(length % 2 > 0)
		{
			bb.put((byte)0x00);
		}
		
		byte bcc = (byte)ConverterUtil.XOR(bb.array(), 0, bb.position());
		bb.put(bcc);
		
		return ConverterUtil.GetData(bb.array(), 0, bb.position());
	}
	
	public static byte[] Identify6CMult(int address)
	{
		ByteBuffer bb = ByteBuffer.allocate(128);
		bb.put(PassiveRcp.PREAMBLE);
		bb.put((byte)(address % 256));
		bb.put((byte)(address / 256));
		bb.put(PassiveRcp.RCP_CMD_EPC_MULT);
		bb.put(PassiveRcp.RCP_MSG_GET);
		bb.put((byte)0x00);
		
		byte bcc = (byte)ConverterUtil.XOR(bb.array(), 0, bb.position());
		bb.put(bcc);
		
		return ConverterUtil.GetData(bb.array(), 0, bb.position());
	}
	
	public static byte[] Identify6B(int address)
	{
		ByteBuffer bb = ByteBuffer.allocate(128);
		bb.put(PassiveRcp.PREAMBLE);
		bb.put((byte)(address % 256));
		bb.put((byte)(address / 256));
		bb.put(PassiveRcp.RCP_CMD_ISO6B_IDEN);
		bb.put(PassiveRcp.RCP_MSG_GET);
		bb.put((byte)0x00);
		
		byte bcc = (byte)ConverterUtil.XOR(bb.array(), 0, bb.position());
		bb.put(bcc);
		
		return ConverterUtil.GetData(bb.array(), 0, bb.position());
	}
	
	/**
	 * Unlike Read6C, length is sent unhalved; the payload is just start and length.
	 */
	public static byte[] Read6B(int address, byte start, byte length)
	{
		ByteBuffer bb = ByteBuffer.allocate(128);
		bb.put(PassiveRcp.PREAMBLE);
		bb.put((byte)(address % 256));//lsb
		bb.put((byte)(address / 256));//msb
		bb.put(PassiveRcp.RCP_CMD_ISO6B_RW);
		bb.put(PassiveRcp.RCP_MSG_GET);
		bb.put((byte)0x02);
		
		bb.put(start);
		bb.put(length);
		
		byte bcc = (byte)ConverterUtil.XOR(bb.array(), 0, bb.position());
		bb.put(bcc);
		
		return ConverterUtil.GetData(bb.array(), 0, bb.position());
	}
	
	public static byte[] Write6B(int address, byte start, byte length, byte[] data)
	{
		ByteBuffer bb = ByteBuffer.allocate(128);
		bb.put(PassiveRcp.PREAMBLE);
		bb.put((byte)(address % 256));//lsb
		bb.put((byte)(address / 256));//msb
		bb.put(PassiveRcp.RCP_CMD_ISO6B_RW);
		bb.put(PassiveRcp.RCP_MSG_SET);
		// The declared size is start and length plus length data bytes (length 8 gives 10), so
		// data must hold exactly length bytes for the frame to match.
		bb.put((byte)(2 + length));
		
		bb.put(start);
		bb.put(length);
		bb.put(data);
		
		byte bcc = (byte)ConverterUtil.XOR(bb.array(), 0, bb.position());
		bb.put(bcc);
		
		return ConverterUtil.GetData(bb.array(), 0, bb.position());
	}
	
	/**
	 * Empty-payload SET frame under the SECRET command.
	 */
	public static byte[] SetSecret(int address)
	{
		ByteBuffer bb = ByteBuffer.allocate(128);
		bb.put(PassiveRcp.PREAMBLE);
		bb.put((byte)(address % 256));
		bb.put((byte)(address / 256));
		bb.put(PassiveRcp.RCP_CMD_SECRET);
		bb.put(PassiveRcp.RCP_MSG_SET);
		bb.put((byte)0x00);
		
		byte bcc = (byte)ConverterUtil.XOR(bb.array(), 0, bb.position());
		bb.put(bcc);
		
		return ConverterUtil.GetData(bb.array(), 0, bb.position());
	}
	
	/**
	 * Uses MSG_SET rather than the SENIOR_SET used by SetSyris, with para copied in as the
	 * payload.
	 */
	public static byte[] InitSyris(int address, byte[] para)
	{
		ByteBuffer bb = ByteBuffer.allocate(128);
		bb.put(PassiveRcp.PREAMBLE);
		bb.put((byte)(address % 256));
		bb.put((byte)(address / 256));
		bb.put(PassiveRcp.RCP_CMD_INITSYRIS);
		bb.put(PassiveRcp.RCP_MSG_SET);
		bb.put((byte)para.length);
		bb.put(para);
		
		byte bcc = (byte)ConverterUtil.XOR(bb.array(), 0, bb.position());
		bb.put(bcc);
		
		return ConverterUtil.GetData(bb.array(), 0, bb.position());
	}
	
	/**
	 * Empty-payload SET frame under the SOFTRESET command.
	 */
	public static byte[] SetReset(int address)
	{
		ByteBuffer bb = ByteBuffer.allocate(128);
		bb.put(PassiveRcp.PREAMBLE);
		bb.put((byte)(address % 256));
		bb.put((byte)(address / 256));
		bb.put(PassiveRcp.RCP_CMD_SOFTRESET);
		bb.put(PassiveRcp.RCP_MSG_SET);
		bb.put((byte)0x00);
		
		byte bcc = (byte)ConverterUtil.XOR(bb.array(), 0, bb.position());
		bb.put(bcc);
		
		return ConverterUtil.GetData(bb.array(), 0, bb.position());
	}
	
	/**
	 * The header carries the current address and the payload carries the new one, both low byte
	 * first, under the INFO command that GetInformation reads. Example: current 1 and new 258 give
	 * header bytes 0x01 0x00 and payload 0x02 0x01.
	 */
	public static byte[] SetAddress(int address, int paraAddr)
	{
		ByteBuffer bb = ByteBuffer.allocate(128);
		bb.put(PassiveRcp.PREAMBLE);
		bb.put((byte)(address % 256));
		bb.put((byte)(address / 256));
		bb.put(PassiveRcp.RCP_CMD_INFO);
		bb.put(PassiveRcp.RCP_MSG_SET);
		bb.put((byte)0x02);
		bb.put((byte)(paraAddr % 256));
		bb.put((byte)(paraAddr / 256));
		
		byte bcc = (byte)ConverterUtil.XOR(bb.array(), 0, bb.position());
		bb.put(bcc);
		
		return ConverterUtil.GetData(bb.array(), 0, bb.position());
	}
	
	/**
	 * Fixed two-byte payload, position then state, under SENIOR_SET.
	 */
	public static byte[] SetRemote(int address, byte position, byte state)
	{
		ByteBuffer bb = ByteBuffer.allocate(128);
		bb.put(PassiveRcp.PREAMBLE);
		bb.put((byte)(address % 256));
		bb.put((byte)(address / 256));
		bb.put(PassiveRcp.RCP_CMD_REMOTE);
		bb.put(PassiveRcp.RCP_MSG_SENIOR_SET);
		bb.put((byte)0x02);
		bb.put(position);
		bb.put(state);
		
		byte bcc = (byte)ConverterUtil.XOR(bb.array(), 0, bb.position());
		bb.put(bcc);
		
		return ConverterUtil.GetData(bb.array(), 0, bb.position());
	}
	
	public static byte[] GetTime(int address)
	{
		ByteBuffer bb = ByteBuffer.allocate(128);
		bb.put(PassiveRcp.PREAMBLE);
		bb.put((byte)(address % 256));
		bb.put((byte)(address / 256));
		bb.put(PassiveRcp.RCP_CMD_TIME);
		bb.put(PassiveRcp.RCP_MSG_GET);
		bb.put((byte)0x00);
		
		byte bcc = (byte)ConverterUtil.XOR(bb.array(), 0, bb.position());
		bb.put(bcc);
		
		return ConverterUtil.GetData(bb.array(), 0, bb.position());
	}
	
	/**
	 * para is sent unchanged; its layout is up to the caller.
	 */
	public static byte[] SetTime(int address, byte[] para)
	{
		ByteBuffer bb = ByteBuffer.allocate(128);
		bb.put(PassiveRcp.PREAMBLE);
		bb.put((byte)(address % 256));
		bb.put((byte)(address / 256));
		bb.put(PassiveRcp.RCP_CMD_TIME);
		bb.put(PassiveRcp.RCP_MSG_SET);
		bb.put((byte)para.length);
		bb.put(para);
		
		byte bcc = (byte)ConverterUtil.XOR(bb.array(), 0, bb.position());
		bb.put(bcc);
		
		return ConverterUtil.GetData(bb.array(), 0, bb.position());
	}
	
	/**
	 * One-byte payload carrying state.
	 */
	public static byte[] SetUsbPower(int address, byte state)
	{
		ByteBuffer bb = ByteBuffer.allocate(128);
		bb.put(PassiveRcp.PREAMBLE);
		bb.put((byte)(address % 256));
		bb.put((byte)(address / 256));
		bb.put(PassiveRcp.RCP_CMD_USBPOWER);
		bb.put(PassiveRcp.RCP_MSG_SET);
		bb.put((byte)0x01);
		
		bb.put(state);
		
		byte bcc = (byte)ConverterUtil.XOR(bb.array(), 0, bb.position());
		bb.put(bcc);
		
		return ConverterUtil.GetData(bb.array(), 0, bb.position());
	}
	
	/**
	 * Variable payload taken from state with its length. GetUsbPara below sends a single index
	 * byte under MSG_GET instead.
	 */
	public static byte[] SetUsbPara(int address, byte[] state)
	{
		ByteBuffer bb = ByteBuffer.allocate(128);
		bb.put(PassiveRcp.PREAMBLE);
		bb.put((byte)(address % 256));
		bb.put((byte)(address / 256));
		bb.put(PassiveRcp.RCP_CMD_USBPARA);
		bb.put(PassiveRcp.RCP_MSG_SET);
		bb.put((byte)state.length);
		
		bb.put(state);
		
		byte bcc = (byte)ConverterUtil.XOR(bb.array(), 0, bb.position());
		bb.put(bcc);
		
		return ConverterUtil.GetData(bb.array(), 0, bb.position());
	}
	
	public static byte[] GetUsbPara(int address, byte index)
	{
		ByteBuffer bb = ByteBuffer.allocate(128);
		bb.put(PassiveRcp.PREAMBLE);
		bb.put((byte)(address % 256));
		bb.put((byte)(address / 256));
		bb.put(PassiveRcp.RCP_CMD_USBPARA);
		bb.put(PassiveRcp.RCP_MSG_GET);
		bb.put((byte)0x01);
		
		bb.put(index);
		
		byte bcc = (byte)ConverterUtil.XOR(bb.array(), 0, bb.position());
		bb.put(bcc);
		
		return ConverterUtil.GetData(bb.array(), 0, bb.position());
	}
	
	/**
	 * Fixed three-byte payload in the order mode, size, rtn; GetOutCard reads it back with an
	 * empty payload.
	 */
	public static byte[] SetOutCard(int address, byte mode, byte size, byte rtn)
	{
		ByteBuffer bb = ByteBuffer.allocate(128);
		bb.put(PassiveRcp.PREAMBLE);
		bb.put((byte)(address % 256));
		bb.put((byte)(address / 256));
		bb.put(PassiveRcp.RCP_CMD_OUTCARD);
		bb.put(PassiveRcp.RCP_MSG_SET);
		bb.put((byte)0x03);
		
		bb.put(mode);
		bb.put(size);
		bb.put(rtn);
		
		byte bcc = (byte)ConverterUtil.XOR(bb.array(), 0, bb.position());
		bb.put(bcc);
		
		return ConverterUtil.GetData(bb.array(), 0, bb.position());
	}
	
	public static byte[] GetOutCard(int address)
	{
		ByteBuffer bb = ByteBuffer.allocate(128);
		bb.put(PassiveRcp.PREAMBLE);
		bb.put((byte)(address % 256));
		bb.put((byte)(address / 256));
		bb.put(PassiveRcp.RCP_CMD_OUTCARD);
		bb.put(PassiveRcp.RCP_MSG_GET);
		bb.put((byte)0x00);
		
		byte bcc = (byte)ConverterUtil.XOR(bb.array(), 0, bb.position());
		bb.put(bcc);
		
		return ConverterUtil.GetData(bb.array(), 0, bb.position());
	}
}
