package com.calretec.sigplus.util;

/**
 * One signature point in logical coordinates, with its pressure and time.
 */
public class SigDataPoint
{
	public int x;
	public int y;
	// The same point as doubles, as SigDrawType draws it.
	public double xd;
	public double yd;
	// Time, set from a file's time block; 0 otherwise.
	public long t;
	public long p;

	/**
	 * xd and yd start equal to x and y, and t starts at 0.
	 */
	public SigDataPoint(int x, int y, long p)
	{
		this.x = x;
		this.y = y;
		this.xd = x;
		this.yd = y;
		this.p = p;
	}
}
