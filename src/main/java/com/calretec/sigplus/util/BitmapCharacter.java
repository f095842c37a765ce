package com.calretec.sigplus.util;

/**
 * One character of a CharacterMap: ySize rows of lineSize bytes, 8 pixels a byte, the leftmost
 * pixel in the top bit.
 */
public class BitmapCharacter
{
	private int xSize;
	private int ySize;
	byte[] data;
	int lineSize;
	int[] pixelMap = LCDGraphicBitmapType.pixelMap;

	public BitmapCharacter(int xSize, int ySize, byte[] data)
	{
		this.xSize = xSize;
		this.ySize = ySize;
		this.data = data;
		// Each row rounds up to whole bytes: a 5-pixel-wide character takes 1 byte a row, and a
		// 9-pixel one takes 2.
		lineSize = (xSize + 7) / 8;
	}

	public int getXSize()
	{
		return xSize;
	}

	public int getYSize()
	{
		return ySize;
	}
}
