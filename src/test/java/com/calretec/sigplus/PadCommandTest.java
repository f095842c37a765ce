package com.calretec.sigplus;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calretec.sigplus.util.BitmapCharacter;
import com.calretec.sigplus.util.CharacterMap;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PadCommandTest
{
	@TempDir
	Path dir;

	@Test
	void lcdCommandsAreAcknowledgedByThePad() throws Exception
	{
		try(PadStandInProcess pad = PadStandInProcess.start("serial", ""))
		{
			SigPlusText s = new SigPlusText();
			s.setTabletComPort(pad.hostPath);
			s.setTabletState(1);
			try
			{
				assertTrue(s.lcdSetWindow(0, 0, 240, 64));
				assertTrue(s.lcdRefresh(0, 0, 0, 240, 64));

				// This is a 16 × 8 image with every third byte set to 1.
				byte[] image = new byte[16 * 8];
				for(int i = 0; i < image.length; i += 3)
					image[i] = 1;
				assertTrue(s.lcdWriteImage(0, 2, 0, 0, 16, 8, image));

				// Only 'A' is defined, 5 pixels wide and so one byte a row, (5 + 7) / 8 = 1. '?'
				// has no entry, so lookupCharacter gives the empty character for it, and the write
				// still succeeds.
				BitmapCharacter[] chars = new BitmapCharacter[128];
				chars['A'] = new BitmapCharacter(5, 2, new byte[] { (byte) 0x70, (byte) 0x88 });
				assertTrue(s.lcdWriteString(0, 2, 0, 0, "AA?", new CharacterMap(chars)));

				Path file = dir.resolve("image.bin");
				byte[] header = { 4, 0, 2, 0, 1, 0, 1, 0, 0, 1, 1, 1 };
				Files.write(file, header);
				assertTrue(s.lcdWriteImageFile(0, 2, 8, 8, file.toString()));
				// A missing image file gives false rather than an exception.
				assertFalse(s.lcdWriteImageFile(0, 2, 8, 8, dir.resolve("none.bin").toString()));
			}
			finally
			{
				s.setTabletState(0);
			}
			// the window command as the pad saw it: command, mode, x, y, width, height
			pad.await("command 10 bytes: 0B 00 00 00 00 00 00 F0 00 40");
		}
	}

	@Test
	void modelAndSerialNumberComeFromTheStatusPacket() throws Exception
	{
		try(PadStandInProcess pad = PadStandInProcess.start("serial", "", "--model", "17", "--serial", "201234"))
		{
			SigPlus s = new SigPlus();
			s.setTabletComPort(pad.hostPath);
			s.setTabletState(1);
			try
			{
				assertEquals(17, s.getTabletModelNumber());
				assertEquals(201234, s.getTabletSerialNumber());
				// a raw command gets the low 8 bits of its byte sum back, not an earlier reply
				assertTrue(s.lcdSetWindow(0, 0, 240, 64));
				// As a worked sum, 0x12 + 0x8E = 0xA0.
				assertArrayEquals(new byte[] { (byte) 0xA0 }, s.lcdSendCmdString(new byte[] { 0x12, (byte) 0x8E }, 1, 500));
				// text wider than the 240 x 64 LCD is cut at its edge
				s.setTabletLCDXSize(240);
				s.setTabletLCDYSize(64);
				s.lcdWriteString(0, 2, 0, 0, "Please sign here for order 42", new java.awt.Font("Dialog", java.awt.Font.PLAIN, 24));
				// The header follows the window command's layout, with 00 F0 = 240 where the width
				// goes, so the text was cut at the LCD's edge.
				pad.await("command 880 bytes: 07 02 00 00 00 00 00 F0 00 1D");
			}
			finally
			{
				s.setTabletState(0);
			}
		}
	}

	@Test
	void hidPadAnswersTheModelNumber() throws Exception
	{
		try(PadStandInProcess pad = PadStandInProcess.start("hid", "", "--model", "9", "--serial", "77"))
		{
			JSigPlus s = new JSigPlus();
			s.setTabletComPort("HID:" + pad.hostPath);
			s.setTabletState(1);
			try
			{
				// JSigPlus reads the model through getModelNumber rather than
				// getTabletModelNumber.
				assertEquals(9, s.getModelNumber());
				assertEquals(77, s.getTabletSerialNumber());
			}
			finally
			{
				s.setTabletState(0);
			}
		}
	}

	@Test
	void captureModeIsSentOnOpenAndTheModelIsProbed() throws Exception
	{
		try(PadStandInProcess pad = PadStandInProcess.start("serial", ""))
		{
			SigPlusText s = new SigPlusText();
			s.setTabletComPort(pad.hostPath);
			s.setLCDCaptureMode(2);
			s.setTabletState(1);
			// Capture mode 2 is sent as one byte when the tablet opens, and changing it to 3 while
			// open sends another byte at once.
			pad.await("command 1 bytes: 14");
			s.setLCDCaptureMode(3);
			pad.await("command 1 bytes: 09");
			s.setTabletState(0);

			// a pseudo-terminal has no RI line: the new model
			s.setTabletModel("SignatureGemLCD4X3");
			// The model is set and read back while the tablet is closed.
			assertEquals("SignatureGemLCD4X3New", s.getTabletModel());
			s.setTabletModel("Other");
			// Names other than SignatureGemLCD4X3 are kept as given.
			assertEquals("Other", s.getTabletModel());
		}
	}

	@Test
	void silentPadGivesFalseNullAndZero() throws Exception
	{
		try(PadStandInProcess pad = PadStandInProcess.silent())
		{
			SigPlus s = new SigPlus();
			s.setTabletComPort(pad.hostPath);
			// Before setTabletState(1) the port is not open, so the command fails even though the
			// pair exists.
			assertFalse(s.lcdSetWindow(0, 0, 240, 64));
			s.setTabletState(1);
			try
			{
				// Opening succeeds although nothing answers. The silence shows only in calls that
				// wait for a reply: model 0, null after the 100 ms wait, and false.
				assertEquals(1, s.getTabletState());
				assertEquals(0, s.getTabletModelNumber());
				assertNull(s.lcdSendCmdString(new byte[] { 0x12 }, 1, 100));
				assertFalse(s.lcdRefresh(0, 0, 0, 240, 64));
			}
			finally
			{
				s.setTabletState(0);
			}
		}
	}
}
