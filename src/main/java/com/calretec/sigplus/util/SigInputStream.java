package com.calretec.sigplus.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class SigInputStream extends ByteArrayInputStream {
	public SigInputStream(byte[] b) {
		super(b);
	}
	
	public int readAsciiInt() {
		int c;
		
		// Skips any non-digit bytes, stopping at end of stream where read returns -1; a zero byte
		// also stops the skip.
		while(((c = read()) < '0' || c > '9') && c > 0)
			;
		int ret = 0;
		while(c >= '0' && c <= '9') {
			ret *= 10;
			ret += c - '0';
			// mark before the next read so the terminating character is pushed back
			mark(1);
			c = read();
		}
		// Rewinds to the mark so the byte after the digits is read next; before any digit the mark
		// is at the stream start or the last mark.
		reset();
		return ret;
	}
	
	public int readBinaryShort() {
		int c0 = read();
		int c1 = read();
		// Little-endian: low byte first, so bytes 0x34, 0x12 give 0x1234.
		int n = c1 << 8 | c0;
		return n;
	}
	
	public int readBinaryByte() {
		int t = read();
		// Values above 127 become negative, so 0xFF gives -1 and 0x80 gives -128.
		if(t > 127)
			t -= 256;
		return t;
	}
	
	public int readBinaryUnsignedByte() {
		// 0 to 255, or -1 at the end of the stream.
		return read();
	}
	
	public byte[] readBinaryByteArray(int n) {
		byte[] b;
		
		b = new byte[n];
		try {
			read(b);
		} catch(IOException e) {
			b = new byte[0];
		}
		return b;
	}
	
	public int readBinaryByteBuffer(byte[] b, int n) {
		int c, offset;
		
		offset = 0;
		while(n > 0 && ((c = read()) >= 0)) {
			b[offset++] = (byte) c;
			n--;
		}
		return offset;
	}
	
	public int readBinaryInt() {
		int c0 = read();
		int c1 = read();
		int c2 = read();
		int c3 = read();
		int n = c3 << 24 | c2 << 16 | c1 << 8 | c0;
		return n;
	}
}
