package com.calretec.sigplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

// a reader that never stops would hang setTabletState(0)
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PadCaptureTest
{
	// near, down, two moves, lifted to near: one stroke
	static final String Stroke = "1000 1000 0\n1000 1000 1\n2000 1500 1\n3000 2000 1\n3000 2000 0\n";
	// scaled from 0..4095 to the 2048 x 2048 logical area; the lift repeats the last point
	static final String Scaled = "500,500 1000,750 1500,1000 1500,1000 |";

	@TempDir
	Path dir;

	/**
	 * This runs one capture of Stroke in the given mode. HOST in portName becomes the host end of
	 * the pair, so a prefix such as HID: or USB: picks the transport while the path stays the
	 * same.
	 */
	private static String capture(String mode, String portName) throws Exception
	{
		try(PadStandInProcess pad = PadStandInProcess.start(mode, Stroke))
		{
			SigPlusText s = new SigPlusText();
			s.setTabletComPort(portName.replace("HOST", String.valueOf(pad.hostPath)));
			s.setTabletState(1);
			assertEquals(1, s.getTabletState());
			try
			{
				pad.awaitSent();
			}
			finally
			{
				// Closing in finally keeps the port from staying open when awaitSent throws after
				// its 20-second wait.
				s.setTabletState(0);
			}
			assertEquals(0, s.getTabletState());
			return SigHex.points(s.getSignatureData());
		}
	}

	@Test
	void serialPadCapturesTheStroke() throws Exception
	{
		// Raw samples 0..4095 halve into the 2048-wide logical area, so 1000 becomes 500 and 3000
		// becomes 1500.
		assertEquals(Scaled, capture("serial", "HOST"));
	}

	@Test
	void hidPadCapturesTheStroke() throws Exception
	{
		assertEquals(Scaled, capture("hid", "HID:HOST"));
	}

	@Test
	void usbPadCapturesTheStroke() throws Exception
	{
		assertEquals(Scaled, capture("usb", "USB:HOST"));
	}

	@Test
	void networkPadCapturesTheStrokeAsSent() throws Exception
	{
		// Over the network the points keep their raw values: 1000 stays 1000, and the lift still
		// repeats the last point.
		assertEquals("1000,1000 2000,1500 3000,2000 3000,2000 |", capture("net", "NET:localhost"));
	}

	@Test
	void packetsAssembleInFormatOneAndWhenSplitAcrossHidPolls() throws Exception
	{
		// format 1: 6 data bits a byte under 01 in the top bits; status near 0x04, down 0x01
		assertEquals(Scaled, writtenCapture("HOST", 1, false, 0x04, 0x05, 6));
		// format 0 over HID, each start byte sent 10 ms ahead of the rest of its packet
		assertEquals(Scaled, writtenCapture("HID:HOST", 0, true, 0xC0, 0xC1, 7));
	}

	/** Opens the port and writes the Stroke samples to the pad's end of the pair as packets. */
	private static String writtenCapture(String portName, int format, boolean split, int near, int down,
		int bits) throws Exception
	{
		// A silent pair leaves the pad's dev end free, so the test writes the packets to it
		// itself; dev sits beside host in the same temporary directory.
		try(PadStandInProcess pad = PadStandInProcess.silent();
			java.io.OutputStream dev = new java.io.FileOutputStream(Path.of(pad.hostPath).resolveSibling("dev").toFile()))
		{
			SigPlusText s = new SigPlusText();
			s.setTabletFormat(format);
			s.setTabletComPort(portName.replace("HOST", pad.hostPath));
			s.setTabletState(1);
			try
			{
				Thread.sleep(300);
				// With 6 data bits each data byte carries 0x40 in its top bits. With 7 bits the
				// data bytes stay below 0x80, so only the status bytes 0xC0 and 0xC1 have the top
				// bit set.
				int mark = bits == 6 ? 0x40 : 0;
				for(String line : Stroke.split("\n"))
				{
					String[] f = line.split(" ");
					int x = Integer.parseInt(f[0]), y = Integer.parseInt(f[1]);
					// For x = 1000 with 6 bits, the data bytes are 0x40|40 and then 0x40|15, since
					// 15 × 64 + 40 = 1000. With 7 bits they are 104 and then 7, since 7 × 128 +
					// 104 = 1000. The low part comes first, and y is split the same way.
					byte[] p = { (byte) (f[2].equals("1") ? down : near), (byte) (mark | x & (1 << bits) - 1),
						(byte) (mark | x >> bits), (byte) (mark | y & (1 << bits) - 1), (byte) (mark | y >> bits) };
					// When split, the status byte goes alone and the other four bytes follow 10 ms
					// later, so each packet has to be assembled across two reads.
					dev.write(p, 0, split ? 1 : 5);
					dev.flush();
					Thread.sleep(10);
					if(split)
						dev.write(p, 1, 4);
					Thread.sleep(10);
				}
				Thread.sleep(300);
			}
			finally
			{
				s.setTabletState(0);
			}
			return SigHex.points(s.getSignatureData());
		}
	}

	@Test
	void portThatCannotBeOpenedLeavesTheTabletClosed()
	{
		SigPlusText s = new SigPlusText();
		s.setTabletComPort(dir.resolve("no-such-port").toString());
		s.setTabletState(1);
		// A port that cannot be opened leaves the state at 0 rather than throwing, and the USB:
		// prefix fails the same way.
		assertEquals(0, s.getTabletState());
		s.setTabletComPort("USB:" + dir.resolve("no-such-port"));
		s.setTabletState(1);
		assertEquals(0, s.getTabletState());
	}

	@Test
	void listenerHearsOfNewPenData() throws Exception
	{
		try(PadStandInProcess pad = PadStandInProcess.start("serial", Stroke))
		{
			JSigPlus s = new JSigPlus();
			AtomicInteger newData = new AtomicInteger();
			s.addSigPlusListener(new Counter(newData, new AtomicInteger()));
			s.setTabletComPort(pad.hostPath);
			s.setTabletState(1);
			pad.awaitSent();
			s.setTabletState(0);
			// Three pen-down samples plus the lift, which repeats the last point, give 4 points.
			assertEquals(4, s.numberOfTabletPoints());
			assertTrue(newData.get() > 0);
		}
	}

	@Test
	void samplesOutsideTheSigWindowAreKeyPadPoints() throws Exception
	{
		// a stroke in the left half, then a tap in the right half
		String samples = "1000 1000 0\n1000 1000 1\n1500 1200 1\n1500 1200 0\n"
			+ "3000 1000 0\n3000 1000 1\n3200 1000 1\n3200 1000 0\n";
		try(PadStandInProcess pad = PadStandInProcess.start("serial", samples))
		{
			SigPlusText s = new SigPlusText();
			AtomicInteger keyPad = new AtomicInteger();
			s.addSigPlusListener(new Counter(new AtomicInteger(), keyPad));
			s.keyPadSetSigWindow(0, 0, 0, 1024, 2048);
			// Hot spot 9 covers logical x 1400..1700 and y 400..600, the area where the tap at raw
			// 3000..3200 x 1000 lands.
			s.keyPadAddHotSpot(9, 0, 1400, 400, 300, 200);
			s.setTabletComPort(pad.hostPath);
			s.setTabletState(1);
			pad.awaitSent();
			s.setTabletState(0);

			// Only the left-half stroke is kept: raw 1500,1200 scales to 750,600.
			assertEquals("500,500 750,600 750,600 |", SigHex.points(s.getSignatureData()));
			assertTrue(keyPad.get() > 0);
			// the tap's down, move and lift, at logical 1500..1600 x 500
			assertEquals(3, s.keyPadQueryHotSpot(9));
		}
	}

	@Test
	void pressureReadsBackPerPointAndAfterACompressedFile() throws Exception
	{
		String samples = "1000 1000 0\n1000 1000 1 100\n2000 1500 1 200\n3000 2000 1 300\n3000 2000 0\n";
		try(PadStandInProcess pad = PadStandInProcess.start("serial", samples))
		{
			SigPlus s = new SigPlus();
			s.setTabletComPort(pad.hostPath);
			s.setTabletState(1);
			pad.awaitSent();
			s.setTabletState(0);
			// Each down sample carries its pressure as a fourth field, and the lift point repeats
			// 300.
			assertEquals("100 200 300 300", pressures(s));

			s.setSavePressureData(true);
			// Pressure is saved and the file is compressed, and the importer uses the same
			// compression mode, so the values are checked across a full export and import.
			s.setSigCompressionMode(1);
			String file = dir.resolve("pressure.sig").toString();
			assertTrue(s.exportSigFile(file));
			SigPlus t = new SigPlus();
			t.setSigCompressionMode(1);
			assertTrue(t.importSigFile(file));
			assertEquals("100 200 300 300", pressures(t));
		}
	}

	private static String pressures(SigPlus s)
	{
		StringBuilder p = new StringBuilder();
		for(int i = 0; i < s.getNumPointsForStroke(0); i++)
			p.append(i == 0 ? "" : " ").append(s.getPointPValue(0, i));
		return p.toString();
	}

	/**
	 * Counts new-data and keypad events in two counters the test supplies and ignores timer
	 * events.
	 */
	static class Counter implements SigPlusListener
	{
		final AtomicInteger newData;
		final AtomicInteger keyPad;

		Counter(AtomicInteger newData, AtomicInteger keyPad)
		{
			this.newData = newData;
			this.keyPad = keyPad;
		}

		public void handleTabletTimerEvent(SigPlusEvent0 e)
		{
		}

		public void handleNewTabletData(SigPlusEvent0 e)
		{
			newData.incrementAndGet();
		}

		public void handleKeyPadData(SigPlusEvent0 e)
		{
			keyPad.incrementAndGet();
		}
	}
}
