/*
 * Checks that lcdCompressBoth, with both LCD compression modes on, sends a 240-byte frame of
 * seeded random bytes that zlib cannot shrink as a length-prefixed zlib stream. That stream
 * inflates back to the whole frame.
 */
package com.calretec.sigplus.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Random;
import java.util.zip.Inflater;
import org.junit.jupiter.api.Test;

class TabletInterfaceTest
{
	@Test
	void zCompressedFrameThatDoesNotShrinkInflatesWhole() throws Exception
	{
		TabletParameters params = new TabletParameters();
		params.tabletLCDCompressMode = 1;
		params.tabletLCDZCompressMode = 1;
		byte[] frame = new byte[240];
		new Random(7).nextBytes(frame);
		byte[] sent = new TabletInterface(params, new SigDataType()).lcdCompressBoth(frame, 2, frame.length);

		// a little-endian length that counts itself, then the zlib stream
		assertEquals(sent.length, (sent[0] & 0xff) | (sent[1] & 0xff) << 8);
		Inflater inflater = new Inflater();
		// The zlib stream starts at byte 4, after the two-byte length and two bytes the test does
		// not check.
		inflater.setInput(sent, 4, sent.length - 4);
		byte[] back = new byte[frame.length];
		assertEquals(frame.length, inflater.inflate(back));
		assertArrayEquals(frame, back);
	}
}
