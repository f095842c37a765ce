package com.calretec.sigplus.microutil;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MicroTabletInterfaceTest
{
	/** Sends format 0 packets of { status, raw x, raw y } and closes once the points are in. */
	private static MicroSigDataType capture(MicroTabletParameters params, int points, int[][] samples)
		throws Exception
	{
		MicroSigDataType sig = new MicroSigDataType();
		MicroTabletInterface tablet = new MicroTabletInterface(params, sig);
		tablet.openTablet();
		for(int[] s : samples)
		{
			// 7 low bits, then the rest; a 12-bit coordinate makes the high byte at most 31.
			byte[] packet = { (byte) (0x80 | s[0]), (byte) (s[1] & 0x7f), (byte) (s[1] >> 7),
				(byte) (s[2] & 0x7f), (byte) (s[2] >> 7) };
			tablet.addToInputBuffer(packet, packet.length);
		}
		// Waits up to 100 x 20 ms, 2 s, for the points, then 100 ms more before closing.
		for(int i = 0; i < 100 && sig.totalPoints() < points; i++)
			Thread.sleep(20);
		Thread.sleep(100);
		tablet.closeTablet();
		return sig;
	}

	@Test
	void formatZeroPacketsBecomeAStrokeThatTheWriterCompresses() throws Exception
	{
		// near, down, two moves, near again; raw 12-bit coordinates
		MicroSigDataType sig = capture(new MicroTabletParameters(), 4, new int[][] { { 0x40, 1000, 1000 },
			{ 0x41, 1000, 1000 }, { 0x41, 1100, 1050 }, { 0x41, 1200, 1100 }, { 0x40, 1200, 1100 } });

		// scaled into 2048 x 2048; the pen-up sample ends the stroke
		assertEquals(1, sig.strokes.size());
		assertEquals(4, sig.totalPoints());
		// Raw 12-bit values are halved into 2048: 1100 gives 550, 1050 gives 525.
		assertEquals(550, sig.getPoint(0, 1).x);
		assertEquals(525, sig.getPoint(0, 1).y);

		byte[] written = new MicroSigWriter(1).writeSigToByteArray(sig);
		// Stroke count 1 and point count 4 as little-endian shorts, the first point 500,500 (F4
		// 01), then a byte pair a point: 50,25 twice and 0,0 for the pen-up sample at the same
		// place.
		assertArrayEquals(new byte[] { 1, 0, 4, 0, (byte) 0xF4, 1, (byte) 0xF4, 1, 50, 25, 50, 25, 0, 0 }, written);
	}

	@Test
	void hoverThatLeftRangeDoesNotStartTheNextStroke() throws Exception
	{
		MicroTabletParameters params = new MicroTabletParameters();
		params.tabletTimingAdvance = 2;
		// a hover, out of range, then near and down elsewhere
		MicroSigDataType sig = capture(params, 3, new int[][] { { 0x40, 1000, 1000 }, { 0x40, 1000, 1000 },
			{ 0x40, 1100, 1100 }, { 0x00, 1100, 1100 }, { 0x40, 3000, 3000 }, { 0x41, 3000, 3000 },
			{ 0x41, 3100, 3050 }, { 0x40, 3100, 3050 } });

		assertEquals(3, sig.totalPoints());
		// Raw 3000 halves to 1500: the stroke starts at the pen-down elsewhere, not at the earlier
		// hover.
		assertEquals(1500, sig.getPoint(0, 0).x);
		assertEquals(1500, sig.getPoint(0, 0).y);
	}

	@Test
	void writerKeepsATapAndAnEmptyLastStroke()
	{
		MicroSigDataType sig = new MicroSigDataType();
		sig.addNewStroke();
		sig.addNewPoint(500, 500);
		sig.addNewStroke();
		sig.addNewPoint(600, 500);
		sig.addNewPoint(610, 505);
		sig.addNewPoint(620, 510);
		sig.addNewStroke();
		// Points are numbered across strokes: point 2 is 610,505, the second of stroke 1.
		assertEquals(0, sig.getStrokeForPoint(0));
		assertEquals(1, sig.getStrokeForPoint(2));

		// ratio 2: the tap's one point, the first and last of three, and an empty stroke
		assertArrayEquals(new byte[] { 3, 0, 1, 0, (byte) 0xF4, 1, (byte) 0xF4, 1,
			2, 0, 0x58, 2, (byte) 0xF4, 1, 20, 10, 0, 0 }, new MicroSigWriter(2).writeSigToByteArray(sig));
	}
}
