package com.ad.utils;

/**
 * Byte array helpers shared by the packet builders and parsers.
 */
public class ConverterUtil {
	
	/**
	 * XOR of length bytes of data, starting at offset.
	 */
	public static int XOR(byte[] data, int offset, int length)
	{
		int ret = 0;
		for(int i = offset; i < offset + length; i++)
		{
			ret ^= data[i];
		}
		// Bytes are sign-extended into ret; the mask keeps the result in 0 to 255.
		return ret & 0xFF;
	}
	
	/**
	 * A copy of length bytes of data, starting at offset.
	 */
	public static byte[] GetData(byte[] data, int offset, int length)
	{
		byte[] ret = new byte[length];
		// Throws if offset plus length runs past data.
		System.arraycopy(data, offset, ret, 0, length);
		return ret;
	}
}
