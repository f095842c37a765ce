package com.calretec.sigplus.util;

import java.awt.Rectangle;

/**
 * Rectangle of the signature window and the keypad hot spots, in logical coordinates.
 */
public class SigRectangle extends Rectangle
{
	public SigRectangle(int x, int y, int width, int height)
	{
		super(x, y, width, height);
	}
}
