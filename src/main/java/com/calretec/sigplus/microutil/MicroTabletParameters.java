package com.calretec.sigplus.microutil;

/**
 * Tablet settings for MicroTabletInterface, with the same defaults as TabletParameters: 12-bit
 * raw coordinates into a 2048 x 2048 logical area, no rotation.
 */
public class MicroTabletParameters
{
	public String tabletComPort = "COM1";
	public int tabletXStart = 0;
	/**
	 * Raw 0..4095 scales to 2048 logical units, so raw 1000 becomes 500.
	 */
	public int tabletXStop = 4095;
	public int tabletYStart = 0;
	public int tabletYStop = 4095;
	public int tabletLogicalXSize = 2048;
	public int tabletLogicalYSize = 2048;
	public int tabletFilterPoints = 1;
	public int tabletTimingAdvance;
	public int tabletMaxPointDelta = 200;
	/**
	 * 0 means no rotation, as a new instance has.
	 */
	public int tabletRotationMode;

	public int getTabletRotationMode()
	{
		return tabletRotationMode;
	}
}
