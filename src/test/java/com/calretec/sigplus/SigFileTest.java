/*
 * Round-trips signatures through the string and file forms of SigPlusText and SigPlus. It covers
 * the plain and compressed layouts, the four encryption modes, keys made from MD5 digests,
 * receipts, and the changes that encryption modes 2 and 3 refuse. Each test writes from one
 * object, reads into a fresh one, and compares the points through SigHex.points, where "|" ends a
 * stroke.
 */
package com.calretec.sigplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SigFileTest
{
	/**
	 * The text layout is point count, stroke count, the points, then each stroke's starting index,
	 * here 0 and 5.
	 */
	static final String Sig = "7\r\n2\r\n100 200\r\n110 210\r\n120 220\r\n130 230\r\n140 240\r\n"
		+ "300 400\r\n310 390\r\n0\r\n5\r\n";
	static final String SigPoints = "100,200 110,210 120,220 130,230 140,240 | 300,400 310,390 |";

	@TempDir
	Path dir;

	@Test
	void fileRoundTripKeepsStrokesTimeStampAndAnnotation() throws Exception
	{
		SigPlusText a = new SigPlusText();
		a.setSigString(SigHex.ascii(Sig));
		// mode 0 without info writes the layout it read
		assertEquals(SigHex.ascii(Sig), a.getSigString());
		a.setSaveSigInfo(true);
		a.setTimeStamp("2026-12-12 10:15");
		a.setAnnotation("Order 42");
		String file = dir.resolve("sig.sig").toString();
		assertTrue(a.exportSigFile(file));

		SigPlusText b = new SigPlusText();
		assertTrue(b.importSigFile(file));
		assertEquals(SigPoints, SigHex.points(b.getSignatureData()));
		assertEquals("2026-12-12 10:15", b.getTimeStamp());
		assertEquals("Order 42", b.getAnnotation());
		// A missing file makes importSigFile return false rather than throw.
		assertTrue(!b.importSigFile(dir.resolve("missing.sig").toString()));
	}

	@Test
	void compressedHexStringKeepsEveryOtherInnerPoint()
	{
		SigPlusText a = new SigPlusText();
		a.setSigString(SigHex.ascii(Sig));
		a.setSaveSigInfo(true);
		a.setTimeStamp("10:15");
		a.setAnnotation("Order 42");
		a.setSigCompressionMode(2);

		SigPlusText b = new SigPlusText();
		// The reader needs mode 2 before setSigString, because the mode decides how the string is
		// parsed.
		b.setSigCompressionMode(2);
		b.setSigString(a.getSigString());
		// the first and last point of a stroke stay, and every second one between them
		assertEquals("100,200 120,220 140,240 | 300,400 310,390 |", SigHex.points(b.getSignatureData()));
		assertEquals("10:15", b.getTimeStamp());
		assertEquals("Order 42", b.getAnnotation());
	}

	@Test
	void plainLayoutKeepsPressureAndLongTextAndCompressedKeepsATap()
	{
		SigPlus a = new SigPlus();
		// Sig is in the compressed layout, so it is read under mode 1 and then rewritten as the
		// plain layout with pressure and info.
		a.setSigCompressionMode(1);
		a.setSigString(SigPointsTest.Sig);
		// A 176-character stamp checks that long text survives the plain layout. Pressure 13 is
		// the third value of Sig's pressure block.
		String stamp = "2026-12-12 ".repeat(16);
		a.setSigCompressionMode(0);
		a.setSavePressureData(true);
		a.setSaveSigInfo(true);
		a.setTimeStamp(stamp);
		SigPlus b = new SigPlus();
		b.setSigString(a.getSigString());
		assertEquals(13, b.getPointPValue(0, 2));
		assertEquals(stamp, b.getTimeStamp());

		// a one-point stroke before a three-point one, every second inner point kept
		SigPlusText c = new SigPlusText();
		c.setSigString(SigHex.ascii("4\r\n2\r\n100 200\r\n300 400\r\n310 410\r\n320 420\r\n0\r\n1\r\n"));
		c.setSigCompressionMode(2);
		SigPlusText d = new SigPlusText();
		d.setSigCompressionMode(2);
		d.setSigString(c.getSigString());
		// The three-point stroke has one inner point, which is dropped, so only its first and last
		// points remain.
		assertEquals("100,200 | 300,400 320,420 |", SigHex.points(d.getSignatureData()));
	}

	@Test
	void eachEncryptionModeReadsBackUnderItsKeyOnly()
	{
		for(int mode = 1; mode <= 4; mode++)
		{
			SigPlusText a = new SigPlusText();
			a.setKeyString("0123456789ABCDEF");
			a.setSigString(SigHex.ascii(Sig));
			a.setEncryptionMode(mode);
			String encrypted = a.getSigString();
			// Each encrypted string begins with four 0xFF bytes.
			assertTrue(encrypted.startsWith("FFFFFFFF"), "mode " + mode);

			assertEquals(SigPoints, SigHex.points(read(mode, "0123456789ABCDEF", encrypted)), "mode " + mode);
			// A key that differs in one digit yields no points at all, not garbled ones.
			assertEquals("", SigHex.points(read(mode, "0123456789ABCDE7", encrypted)), "mode " + mode);
		}
	}

	private static TopazSigCapData read(int mode, String key, String sigString)
	{
		SigPlusText s = new SigPlusText();
		s.setEncryptionMode(mode);
		s.setKeyString(key);
		s.setSigString(sigString);
		return s.getSignatureData();
	}

	@Test
	void autoKeyIsTheDigestOfTheDataOrTheFile() throws Exception
	{
		SigPlusText a = new SigPlusText();
		// The test calls autoKeyStart, then setAutoKeyData, then autoKeyFinish. The key becomes
		// the uppercase hex MD5 of the data's bytes.
		a.autoKeyStart();
		a.setAutoKeyData("John Smith, order 42");
		a.autoKeyFinish();
		assertEquals(md5("John Smith, order 42".getBytes()), a.getKeyString());

		File keyFile = dir.resolve("key.bin").toFile();
		Files.write(keyFile.toPath(), new byte[] { 1, 2, 3, (byte) 200 });
		SigPlus b = new SigPlus();
		b.autoKeyFromFile(keyFile.getPath());
		assertEquals(md5(new byte[] { 1, 2, 3, (byte) 200 }), b.getKeyString());
	}

	private static String md5(byte[] data) throws Exception
	{
		StringBuilder s = new StringBuilder();
		for(byte b : java.security.MessageDigest.getInstance("MD5").digest(data))
			s.append(String.format("%02X", b & 0xff));
		return s.toString();
	}

	@Test
	void receiptsMatchTheEncryptedHeaderAndTheKey()
	{
		for(int mode : new int[] { 1, 4 })
		{
			SigPlusText a = new SigPlusText();
			// With no signature yet, the receipt is 0.
			assertEquals(0, a.getSigReceipt());
			a.setKeyString("0102030405060708");
			a.setSigString(SigHex.ascii(Sig));
			a.setEncryptionMode(mode);
			String h = a.getSigString();
			// bytes 4 to 7 of an encrypted signature hold its receipt, low byte first
			int header = (int) Long.parseLong(h.substring(14, 16) + h.substring(12, 14) + h.substring(10, 12)
				+ h.substring(8, 10), 16);
			assertEquals(header, a.getSigReceipt(), "mode " + mode);
			// the key's bytes folded four apart: 1^5, 2^6, 3^7, 4^8
			assertEquals(0x0404040C, a.getKeyReceipt());
			// The ASCII form is the receipt in decimal: 0x0404040C is 67372044.
			assertEquals(Integer.toString(0x0404040C), a.getKeyReceiptAscii());
		}
	}

	@Test
	void receiptCoversTheWholeSignature()
	{
		SigPlusText a = new SigPlusText();
		a.setSigString(SigHex.ascii(longStroke(1000)));
		SigPlusText b = new SigPlusText();
		b.setSigString(SigHex.ascii(longStroke(1500)));
		// the plain form passes 512 bytes, and the two differ only in their first point
		assertTrue(a.getSigReceipt() != b.getSigReceipt());

		String points = SigHex.points(b.getSignatureData());
		// Under mode 0 the points read back unchanged: the first point comes first, then 1010,2001
		// onward.
		assertTrue(points.startsWith("1500,2000 1010,2001 "));
		b.setKeyString("0123456789ABCDEF");
		b.setEncryptionMode(1);
		// A signature larger than 512 bytes still reads back whole under mode 1 encryption.
		assertEquals(points, SigHex.points(read(1, "0123456789ABCDEF", b.getSigString())));
	}

	private static String longStroke(int firstX)
	{
		// There are 60 points in one stroke: firstX,2000, then x 1010 to 1590 in steps of 10 at y
		// 2001 to 2059.
		StringBuilder s = new StringBuilder("60\r\n1\r\n" + firstX + " 2000\r\n");
		for(int i = 1; i < 60; i++)
			s.append(1000 + 10 * i).append(' ').append(2000 + i).append("\r\n");
		return s.append("0\r\n").toString();
	}

	@Test
	void saferWRefusesNewKeyTimeStampAndOpenOncePointsExist() throws Exception
	{
		SigPlus a = new SigPlus();
		a.setKeyString("0123456789ABCDEF");
		a.setSigString(SigHex.ascii(Sig));
		a.setEncryptionMode(3);

		a.setKeyString("FEDCBA9876543210");
		assertEquals("0123456789ABCDEF", a.getKeyString());
		a.setTimeStamp("later");
		assertEquals("", a.getTimeStamp());
		// A loopback listener on port 47289 gives NET:localhost something to connect to. Even so,
		// under mode 3 the tablet state stays 0.
		try(java.net.ServerSocket pad = new java.net.ServerSocket(47289, 1, java.net.InetAddress.getLoopbackAddress()))
		{
			a.setTabletComPort("NET:localhost");
			a.setTabletState(1);
			assertEquals(0, a.getTabletState());
		}

		// under SAFER (mode 2) the time stamp may change, the key still may not
		SigPlus b = new SigPlus();
		b.setSigString(SigHex.ascii(Sig));
		b.setEncryptionMode(2);
		b.setTimeStamp("later");
		assertEquals("later", b.getTimeStamp());
		b.setKeyString("FEDCBA9876543210");
		// b never had a key set, so after refusing the new one it still reports sixteen zeros.
		assertEquals("0000000000000000", b.getKeyString());
	}
}
