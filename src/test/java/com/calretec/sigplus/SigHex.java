package com.calretec.sigplus;

import java.io.ByteArrayOutputStream;

/**
 * Builds signature strings for setSigString and reads points back from getSignatureData.
 */
final class SigHex
{
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	/** The hex string of a signature in mode 0, given as its ASCII text. */
	static String ascii(String text)
	{
		SigHex h = new SigHex();
		// Each char becomes one byte, so the text must be ASCII; a higher char keeps only its low
		// 8 bits.
		for(char c : text.toCharArray())
			h.bytes(c);
		return h.toString();
	}

	SigHex bytes(int... values)
	{
		for(int v : values)
			out.write(v);
		return this;
	}

	SigHex shorts(int... values)
	{
		// Low byte first: shorts(0xFFFF, 0) gives FF FF 00 00.
		for(int v : values)
			bytes(v & 0xff, v >> 8 & 0xff);
		return this;
	}

	SigHex ints(int... values)
	{
		// Low 16 bits first, so ints are little-endian too: 1000 gives E8 03 00 00.
		for(int v : values)
			shorts(v & 0xffff, v >>> 16);
		return this;
	}

	public String toString()
	{
		StringBuilder s = new StringBuilder();
		for(byte b : out.toByteArray())
			s.append(String.format("%02X", b & 0xff));
		return s.toString();
	}

	/** The points of getSignatureData as "x,y" words, a stroke's end marker as "|". */
	static String points(TopazSigCapData data)
	{
		StringBuilder s = new StringBuilder();
		for(com.calretec.sigplus.util.SigDataPoint p : data.m_PointArray)
			s.append(p.x == 0xFFFF && p.y == 0xFFFF ? "|" : p.x + "," + p.y).append(' ');
		return s.toString().trim();
	}
}
