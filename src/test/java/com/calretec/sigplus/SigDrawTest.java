/*
 * Checks that a one-stroke signature given to setSigString comes out as ink in the right place in
 * four forms: the bitmap from sigImage, the PDF path from getPdfString, and what SigPlus and
 * JSigPlus paint into a 200 x 200 image. Points live in a 2048-unit logical area and are scaled to
 * the image size. darkNear looks in a 5 x 5 window, so a pixel of rounding does not fail a check.
 */
package com.calretec.sigplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class SigDrawTest
{
	// one stroke across the logical area (2048 x 2048 by default)
	static final String Line = SigHex.ascii("2\r\n1\r\n200 200\r\n600 200\r\n0\r\n");
	/**
	 * Slope runs from 200,200 to 600,400, spanning 400 x 200 logical units, so the stroke's height
	 * can be checked as well as its width.
	 */
	static final String Slope = SigHex.ascii("2\r\n1\r\n200 200\r\n600 400\r\n0\r\n");

	@Test
	void sigImageInksTheStrokeAtTheImageScale()
	{
		SigPlus s = new SigPlus();
		s.setSigString(Line);
		s.setImageXSize(200);
		s.setImageYSize(200);
		BufferedImage image = s.sigImage();
		// 200..600 scaled by 200/2048 is x 19..58 at y 19
		assertTrue(darkNear(image, 39, 19));
		assertFalse(darkNear(image, 100, 100));
	}

	@Test
	void pdfStringIsTheStrokePathInTenths()
	{
		SigPlusText s = new SigPlusText();
		s.setSigString(Line);
		s.setImageXSize(200);
		s.setImageYSize(200);
		// y grows upward: 2000 - 195 = 1805 tenths
		assertEquals("q 0.5 w 0 g 19.5 180.5 m 58.5 180.5 l S Q", s.getPdfString());
	}

	@Test
	void sigPlusPaintsTheStrokeAndRotatesIt()
	{
		SigPlus s = new SigPlus();
		s.setSize(200, 200);
		s.setSigString(Line);
		BufferedImage plain = paint(s);
		assertTrue(darkNear(plain, 39, 19));

		s.setDisplayRotation(180);
		BufferedImage rotated = paint(s);
		// Turned half round, ink that was near 39,19 lands near 199 - 39 = 160 and 199 - 19 = 180,
		// the opposite corner.
		assertTrue(darkNear(rotated, 160, 180));
		assertFalse(darkNear(rotated, 39, 19));
	}

	@Test
	void jSigPlusPaintsTheStrokeAndCentresIt()
	{
		JSigPlus s = new JSigPlus();
		s.setSize(200, 200);
		s.setSigString(Slope);
		BufferedImage plain = paint(s);
		// At x 39, halfway along, the slope is at logical y 300, which scales by 200/2048 to about
		// y 29.
		assertTrue(darkNear(plain, 39, 29));
		assertFalse(darkNear(plain, 100, 100));

		// auto justify: the 400 x 200 stroke fills the width, centred
		s.setDisplayJustifyMode(1);
		BufferedImage centred = paint(s);
		assertTrue(darkNear(centred, 100, 100));
		assertFalse(darkNear(centred, 39, 29));
	}

	static BufferedImage paint(Component c)
	{
		// A new TYPE_INT_RGB image starts black, so the assertFalse checks pass only where paint
		// has put down a light background.
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		c.paint(g);
		g.dispose();
		return image;
	}

	static boolean darkNear(BufferedImage image, int x, int y)
	{
		// The window is clipped to the image. A pixel counts as dark when the top bit of red,
		// green and blue is clear, meaning each channel is below 128.
		for(int i = x - 2; i <= x + 2; i++)
			for(int j = y - 2; j <= y + 2; j++)
				if(i >= 0 && j >= 0 && i < image.getWidth() && j < image.getHeight()
					&& (image.getRGB(i, j) & 0x808080) == 0)
					return true;
		return false;
	}
}
