package com.calretec.sigplus.util;

/**
 * A tablet sample: coordinates and the pen status bits.
 */
public class TabletPoint
{
	int x;
	int y;
	int status;

	/**
	 * The empty constructor leaves x, y and status at 0.
	 */
	public TabletPoint()
	{
	}

	public TabletPoint(int x, int y, int status)
	{
		this.x = x;
		this.y = y;
		this.status = status;
	}
}
