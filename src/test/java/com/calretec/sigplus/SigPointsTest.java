package com.calretec.sigplus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SigPointsTest
{
	// compressed (mode 1): two strokes, each a first point then byte deltas, then the pressure
	// and the time blocks
	static final String Sig = new SigHex()
		.shorts(2)
		.shorts(3, 100, 200).bytes(10, 5, 10, -5)
		.shorts(2, 300, 400).bytes(-20, 30)
		.shorts(0xFFFF, 0).ints(11, 12, 13, 14, 15)
		.shorts(0xFFFF, 1).ints(1000, 1010, 1020, 2000, 2010)
		.toString();

	@Test
	void pointQueriesGiveEachStrokesPointsAndHideThemAboveModeOne()
	{
		SigPlus s = new SigPlus();
		s.setSigCompressionMode(1);
		s.setSigString(Sig);
		assertEquals(2, s.getNumberOfStrokes());
		assertEquals(3, s.getNumPointsForStroke(0));
		assertEquals(2, s.getNumPointsForStroke(1));
		assertEquals(5, s.numberOfTabletPoints());
		assertEquals(280, s.getPointXValue(1, 1));
		assertEquals(430, s.getPointYValue(1, 1));
		assertEquals(13, s.getPointPValue(0, 2));
		assertEquals(2000, s.getPointTValue(1, 0));
		// Extent is max minus min: x runs 100..300, y runs 200..430.
		assertEquals(200, s.getXExtent());
		assertEquals(230, s.getYExtent());
		// A stroke index past the last gives 0, not an exception.
		assertEquals(0, s.getPointXValue(2, 0));

		s.setEncryptionMode(1);
		assertEquals(280, s.getPointXValue(1, 1));
		// Mode 1 still answers point queries; from mode 2 on they all give 0.
		s.setEncryptionMode(2);
		assertEquals(0, s.getPointXValue(1, 1));
		assertEquals(0, s.getPointYValue(1, 1));
		assertEquals(0, s.getPointPValue(0, 2));
		assertEquals(0, s.getPointTValue(1, 0));
	}

	@Test
	void signatureDataEndsEachStrokeWithAPenUpMarker()
	{
		JSigPlus s = new JSigPlus();
		assertEquals(0, s.getSignatureData().m_PointArray.length);
		assertEquals("", s.getSignatureData().m_byRawData);

		s.setSigCompressionMode(1);
		s.setSigString(Sig);
		TopazSigCapData data = s.getSignatureData();
		assertEquals("100,200 110,205 120,200 | 300,400 280,430 |", SigHex.points(data));
		assertEquals(s.getSigString(), data.m_byRawData);
	}

	@Test
	void hotSpotCountsThePointsInsideIt()
	{
		SigPlusText s = new SigPlusText();
		s.setSigCompressionMode(1);
		s.setSigString(Sig);
		// logical coordinates: 95..124 x 195..224 holds the first stroke's three points
		s.keyPadAddHotSpot(5, 0, 95, 195, 30, 30);
		assertEquals(3, s.keyPadQueryHotSpot(5));
		assertEquals(0, s.keyPadQueryHotSpot(6));

		// LCD coordinates need the LCD map; without it no hot spot is added
		s.keyPadAddHotSpot(7, 1, 9, 19, 3, 3);
		assertEquals(0, s.keyPadQueryHotSpot(7));
		// a 240 x 64 LCD over logical 0..2400 x 0..640: one LCD pixel is 10 logical units
		s.setLCDTabletMap(1, 240, 64, 0, 4095, 0, 4095, 0, 2400, 0, 640);
		// LCD 9,19 with size 3 x 3 maps to logical 90,190 with size 30 x 30, which holds the same
		// three points.
		s.keyPadAddHotSpot(7, 1, 9, 19, 3, 3);
		assertEquals(3, s.keyPadQueryHotSpot(7));

		s.keyPadClearHotSpotList();
		assertEquals(0, s.keyPadQueryHotSpot(5));
	}
}
