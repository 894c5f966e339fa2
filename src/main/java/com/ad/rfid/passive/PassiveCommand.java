/*
 * Sends reader commands by building each frame with PassiveCmdPacket and handing it to
 * ADRcp.sendBytePkt, returning that call's boolean. Most methods read the device address from
 * adr.getAddress() at call time, so an address change on adr affects every later command. This
 * class keeps no state of its own.
 */
package com.ad.rfid.passive;

import com.ad.rfid.ADRcp;

public class PassiveCommand {
	
	public static boolean GetInformation(ADRcp adr)
	{
		return adr.sendBytePkt(PassiveCmdPacket.GetInformation());
	}
	
	public static boolean GetConfig(ADRcp adr)
	{
		return adr.sendBytePkt(PassiveCmdPacket.GetConfig(adr.getAddress()));
	}
	
	public static boolean SetConfig(ADRcp adr, byte[] iData)
	{
		return adr.sendBytePkt(PassiveCmdPacket.SetConfig(adr.getAddress(), iData));
	}
	
	/**
	 * address goes into the payload as the new value, while adr.getAddress() still fills the
	 * header; nothing here updates adr with the new address.
	 */
	public static boolean SetAddress(ADRcp adr, int address)
	{
		return adr.sendBytePkt(PassiveCmdPacket.SetAddress(adr.getAddress(), address));
	}
	
	public static boolean Secret(ADRcp adr)
	{
		return adr.sendBytePkt(PassiveCmdPacket.SetSecret(adr.getAddress()));
	}
	
	public static boolean Reset(ADRcp adr)
	{
		return adr.sendBytePkt(PassiveCmdPacket.SetReset(adr.getAddress()));
	}
	
	public static boolean InitSyris(ADRcp adr, byte[] iData)
	{
		return adr.sendBytePkt(PassiveCmdPacket.InitSyris(adr.getAddress(), iData));
	}
	
	public static boolean Identify6C(ADRcp adr)
	{
		return adr.sendBytePkt(PassiveCmdPacket.Identify6C(adr.getAddress()));
	}
	
	public static boolean Identify6CMult(ADRcp adr)
	{
		return adr.sendBytePkt(PassiveCmdPacket.Identify6CMult(adr.getAddress()));
	}
	
	/**
	 * The int arguments are cast to byte, so values above 127 wrap negative (200 becomes -56)
	 * before Read6C halves the length. Keep them within 0..127.
	 */
	public static boolean Read6C(ADRcp adr, int iMem, int iStart, int iLength)
	{
		return adr.sendBytePkt(PassiveCmdPacket.Read6C(adr.getAddress(), (byte)iMem, (byte)iStart, (byte)iLength));
	}
	
	public static boolean Write6C(ADRcp adr, int iMem, int iStart, int iLength, byte[] iData)
	{
		return adr.sendBytePkt(PassiveCmdPacket.Write6C(adr.getAddress(), (byte)iMem, (byte)iStart, (byte)iLength, iData));
	}
	
	public static boolean Identify6B(ADRcp adr)
	{
		return adr.sendBytePkt(PassiveCmdPacket.Identify6B(adr.getAddress()));
	}
	
	public static boolean Read6B(ADRcp adr, int iStart, int iLength)
	{
		return adr.sendBytePkt(PassiveCmdPacket.Read6B(adr.getAddress(), (byte)iStart, (byte)iLength));
	}
	
	/**
	 * The same byte casts apply here; iData must hold exactly iLength bytes, because Write6B sizes
	 * the payload from iLength.
	 */
	public static boolean Write6B(ADRcp adr, int iStart, int iLength, byte[] iData)
	{
		return adr.sendBytePkt(PassiveCmdPacket.Write6B(adr.getAddress(), (byte)iStart, (byte)iLength, iData));
	}
	
	public static boolean GetTcpip(ADRcp adr)
	{
		return adr.sendBytePkt(PassiveCmdPacket.GetTcpip(adr.getAddress()));
	}
	
	public static boolean SetTcpip(ADRcp adr, byte[] iData)
	{
		return adr.sendBytePkt(PassiveCmdPacket.SetTcpip(adr.getAddress(), iData));
	}
	
	public static boolean ExitProgarm(ADRcp adr)
	{
		return false;
	}
	
	/**
	 * Ignores adr's address and sends to 0xFFFF, which the builder splits into 0xFF 0xFF.
	 * SetKeyboard differs only in the second payload byte.
	 */
	public static boolean SetProgarm(ADRcp adr)
	{
		return adr.sendBytePkt(PassiveCmdPacket.SetUsbPara(0xFFFF, new byte[] {(byte)0x05, (byte)0x20}));
	}

	public static boolean SetKeyboard(ADRcp adr)
	{
		return adr.sendBytePkt(PassiveCmdPacket.SetUsbPara(0xFFFF, new byte[] {(byte)0x05, (byte)0x05}));
	}
	
	/**
	 * iData must hold at least three bytes (mode, size, rtn). Fewer throws
	 * ArrayIndexOutOfBoundsException, and any bytes beyond three are ignored.
	 */
	public static boolean SetOutCard(ADRcp adr, byte[] iData)
	{
		return adr.sendBytePkt(PassiveCmdPacket.SetOutCard(adr.getAddress(), iData[0], iData[1], iData[2]));
	}
	
	public static boolean GetOutCard(ADRcp adr)
	{
		return adr.sendBytePkt(PassiveCmdPacket.GetOutCard(adr.getAddress()));
	}
	
	public static boolean Remote(ADRcp adr, byte position, byte state)
	{
		return adr.sendBytePkt(PassiveCmdPacket.SetRemote(adr.getAddress(), position, state));
	}

	public static boolean GetTime(ADRcp adr)
	{
		return adr.sendBytePkt(PassiveCmdPacket.GetTime(adr.getAddress()));
	}
	
	/**
	 * iData is passed through as the time payload without checks.
	 */
	public static boolean SetTime(ADRcp adr, byte[] iData)
	{
		return adr.sendBytePkt(PassiveCmdPacket.SetTime(adr.getAddress(), iData));
	}
}
