package com.calretec.sigplus.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class SigDataTypeTest
{
	@Test
	void liveDrawingEndsAStrokeWhoseLastPointsCameWithTheNextStroke()
	{
		SigDataType sig = new SigDataType();
		SigDrawType draw = new SigDrawType(sig, new TabletParameters());
		SigDrawParameters p = new SigDrawParameters();
		p.setXSize(200);
		p.setYSize(200);
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		// The image starts black, so it is filled white first for the dark-pixel check to mean
		// anything.
		g.setColor(Color.white);
		g.fillRect(0, 0, 200, 200);

		sig.addNewStroke();
		sig.addNewPoint(200, 200, 0);
		sig.addNewPoint(400, 200, 7);
		draw.paint(g, p, 1);
		g.dispose();
		// one batch: the first stroke's last point, then the whole next stroke
		sig.addNewPoint(600, 200, 9);
		sig.addNewStroke();
		sig.addNewPoint(200, 1000, 0);
		sig.addNewPoint(600, 1000, 0);
		// each paint gets a fresh Graphics, as a component's getGraphics gives
		g = image.getGraphics();
		draw.paint(g, p, 1);
		g.dispose();
		// 400..600 at y 200 is x 39..58 at y 19
		assertEquals(0, image.getRGB(49, 19) & 0x808080);

		SigDataPoint pt = new SigDataPoint(0, 0, 0);
		// The point added after the first paint is still stroke 0's third point, with its pressure
		// 9.
		assertTrue(sig.getPoint(0, 2, pt));
		assertEquals(600, pt.x);
		assertEquals(9, pt.p);
	}
}
