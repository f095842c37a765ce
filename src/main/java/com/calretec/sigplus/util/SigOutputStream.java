/*
 * Writes integers into an in-memory byte buffer, either as decimal ASCII text or as little-endian
 * binary with the low byte first.
 */
package com.calretec.sigplus.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SigOutputStream extends ByteArrayOutputStream
{
	/**
	 * -42 writes the three characters '-', '4', '2' with no separator.
	 */
	public void writeAsciiInt(int n)
	{
		int i;
		
		String buf = new String();

		buf += n;

		for(i = 0; i < buf.length(); i++)
			write(buf.charAt(i));
	}
	
	public void writeBinaryShort(int n)
	{
		write(n & 0xff);
		write((n >> 8 & 0xff));
	}
	
	public void writeBinaryByte(int b)
	{
		write(b);
	}
	
	public void writeBinaryByteArray(byte[] b)
	{
		// An IOException is swallowed here.
		try
		{
			write(b);
		} catch(IOException e) {}
	}
	
	public void writeBinaryInt(int n)
	{
		write(n & 0xff);
		write((n >> 8) & 0xff);
		write((n >> 16) & 0xff);
		// The unsigned shift leaves only the top byte, 0 to 255.
		write((n >>> 24));
	}

}
