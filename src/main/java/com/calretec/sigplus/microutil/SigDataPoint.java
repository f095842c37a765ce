package com.calretec.sigplus.microutil;

/**
 * One signature point in logical coordinates.
 */
public class SigDataPoint
{
	public int x;
	public int y;

	/**
	 * This point carries no pressure or time, unlike util.SigDataPoint.
	 */
	public SigDataPoint(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}
