package com.calretec.sigplus.microutil;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MicroTabletInterfaceTest
{
	@Test
	void formatZeroPacketsBecomeAStrokeThatTheWriterCompresses() throws Exception
	{
		MicroSigDataType sig = new MicroSigDataType();
		MicroTabletInterface tablet = new MicroTabletInterface(new MicroTabletParameters(), sig);
		tablet.openTablet();
		// near, down, two moves, near again; raw 12-bit coordinates
		int[][] samples = { { 0x40, 1000, 1000 }, { 0x41, 1000, 1000 }, { 0x41, 1100, 1050 },
			{ 0x41, 1200, 1100 }, { 0x40, 1200, 1100 } };
		for(int[] s : samples)
		{
			byte[] packet = { (byte) (0x80 | s[0]), (byte) (s[1] & 0x7f), (byte) (s[1] >> 7),
				(byte) (s[2] & 0x7f), (byte) (s[2] >> 7) };
			tablet.addToInputBuffer(packet, packet.length);
		}
		for(int i = 0; i < 100 && sig.totalPoints() < 4; i++)
			Thread.sleep(20);
		tablet.closeTablet();

		// scaled into 2048 x 2048; the pen-up sample ends the stroke
		assertEquals(1, sig.strokes.size());
		assertEquals(4, sig.totalPoints());
		assertEquals(550, sig.getPoint(0, 1).x);
		assertEquals(525, sig.getPoint(0, 1).y);

		byte[] written = new MicroSigWriter(1).writeSigToByteArray(sig);
		assertArrayEquals(new byte[] { 1, 0, 4, 0, (byte) 0xF4, 1, (byte) 0xF4, 1, 50, 25, 50, 25, 0, 0 }, written);
	}
}
