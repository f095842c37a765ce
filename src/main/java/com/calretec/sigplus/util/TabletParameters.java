/*
 * Holds the tablet settings as public fields with plain accessors and no validation, and any code
 * holding the object may change them. The raw range and the logical size together decide how
 * sample coordinates are scaled. The LCD fields stay 0 until setTabletLCDParameters or their
 * setters fill them in.
 */
package com.calretec.sigplus.util;

/**
 * Tablet settings: port, raw coordinate range, logical size, filtering and the LCD map. The
 * defaults open a pad on COM1 and capture its 12-bit coordinates into a 2048 x 2048 logical
 * area, format 0, with no LCD.
 */
public class TabletParameters
{
	public String tabletComPort = "COM1";
	public boolean tabletComTest;
	/**
	 * The default baud rate is 19200, and the port test is off by default.
	 */
	public int tabletBaudRate = 19200;
	/**
	 * Format 0 is the default packet layout; PadCaptureTest switches to format 1 for packets with
	 * 6 data bits a byte.
	 */
	public int tabletFormat;
	public String tabletModel = "";
	/**
	 * The raw range is inclusive, 0..4095, which is 4096 values or 12 bits on each axis.
	 */
	public int tabletXStart = 0;
	public int tabletXStop = 4095;
	public int tabletYStart = 0;
	public int tabletYStop = 4095;
	/**
	 * With the default ranges, raw values about halve; in PadCaptureTest a raw 1000 comes out as
	 * logical 500 and a raw 3000 as 1500.
	 */
	public int tabletLogicalXSize = 2048;
	public int tabletLogicalYSize = 2048;
	/**
	 * Filtering over 1 point, no timing advance, a resolution of 1000, rotation 0 and clipping off
	 * are the defaults.
	 */
	public int tabletFilterPoints = 1;
	public int tabletTimingAdvance;
	public int tabletResolution = 1000;
	public int tabletRotationMode;
	public boolean tabletClippingMode;
	/**
	 * The maximum point delta defaults to 200.
	 */
	public int tabletMaxPointDelta = 200;
	public int tabletLCDType;
	public int tabletLCDXSize;
	public int tabletLCDYSize;
	public int tabletLCDXStart;
	public int tabletLCDXStop;
	public int tabletLCDYStart;
	public int tabletLCDYStop;
	public int tabletLCDCaptureMode;
	/**
	 * The compress modes and both compression factors have no accessors here; they are only
	 * reachable as public fields.
	 */
	public int tabletLCDCompressMode;
	public int tabletLCDZCompressMode;
	public int tabletLCDFastCompressionFactor = 127;
	public int tabletLCDSlowCompressionFactor = 127;

	/**
	 * The LCD size, the raw tablet range it covers, and the logical range that LCD coordinates of
	 * the keypad map to.
	 */
	public void setTabletLCDParameters(int lcdType, int lcdXSize, int lcdYSize,
		int xStart, int xStop, int yStart, int yStop,
		int lcdCaptureXStart, int lcdCaptureXStop, int lcdCaptureYStart, int lcdCaptureYStop)
	{
		// All eleven arguments are stored as given, with no check that a stop is above its start.
		tabletLCDType = lcdType;
		tabletLCDXSize = lcdXSize;
		tabletLCDYSize = lcdYSize;
		// This overwrites the same raw range fields that setTabletXStart and its siblings set, so
		// whichever call comes last wins.
		tabletXStart = xStart;
		tabletXStop = xStop;
		tabletYStart = yStart;
		tabletYStop = yStop;
		// The lcdCapture arguments go into the tabletLCD Start and Stop fields, and the keypad's
		// LCD coordinates map to this logical range.
		tabletLCDXStart = lcdCaptureXStart;
		tabletLCDXStop = lcdCaptureXStop;
		tabletLCDYStart = lcdCaptureYStart;
		tabletLCDYStop = lcdCaptureYStop;
	}

	/**
	 * Each getter returns its field unchanged and each setter stores its argument unchanged.
	 */
	public String getTabletComPort() { return tabletComPort; }
	public void setTabletComPort(String s) { tabletComPort = s; }
	public boolean getTabletComTest() { return tabletComTest; }
	public void setTabletComTest(boolean b) { tabletComTest = b; }
	public int getTabletBaudRate() { return tabletBaudRate; }
	public void setTabletBaudRate(int n) { tabletBaudRate = n; }
	public int getTabletFormat() { return tabletFormat; }
	public void setTabletFormat(int n) { tabletFormat = n; }
	public String getTabletModel() { return tabletModel; }
	public void setTabletModel(String s) { tabletModel = s; }
	public int getTabletXStart() { return tabletXStart; }
	public void setTabletXStart(int n) { tabletXStart = n; }
	public int getTabletXStop() { return tabletXStop; }
	public void setTabletXStop(int n) { tabletXStop = n; }
	public int getTabletYStart() { return tabletYStart; }
	public void setTabletYStart(int n) { tabletYStart = n; }
	public int getTabletYStop() { return tabletYStop; }
	public void setTabletYStop(int n) { tabletYStop = n; }
	public int getTabletLogicalXSize() { return tabletLogicalXSize; }
	public void setTabletLogicalXSize(int n) { tabletLogicalXSize = n; }
	public int getTabletLogicalYSize() { return tabletLogicalYSize; }
	public void setTabletLogicalYSize(int n) { tabletLogicalYSize = n; }
	public int getTabletFilterPoints() { return tabletFilterPoints; }
	public void setTabletFilterPoints(int n) { tabletFilterPoints = n; }
	public int getTabletTimingAdvance() { return tabletTimingAdvance; }
	public void setTabletTimingAdvance(int n) { tabletTimingAdvance = n; }
	public int getTabletResolution() { return tabletResolution; }
	public void setTabletResolution(int n) { tabletResolution = n; }
	public int getTabletRotationMode() { return tabletRotationMode; }
	public void setTabletRotationMode(int n) { tabletRotationMode = n; }
	public boolean getTabletClippingMode() { return tabletClippingMode; }
	public void setTabletClippingMode(boolean b) { tabletClippingMode = b; }
	public int getTabletMaxPointDelta() { return tabletMaxPointDelta; }
	public void setTabletMaxPointDelta(int n) { tabletMaxPointDelta = n; }
	public int getTabletLCDType() { return tabletLCDType; }
	public void setTabletLCDType(int n) { tabletLCDType = n; }
	public int getTabletLCDXSize() { return tabletLCDXSize; }
	public void setTabletLCDXSize(int n) { tabletLCDXSize = n; }
	public int getTabletLCDYSize() { return tabletLCDYSize; }
	public void setTabletLCDYSize(int n) { tabletLCDYSize = n; }
	public int getTabletLCDXStart() { return tabletLCDXStart; }
	public void setTabletLCDXStart(int n) { tabletLCDXStart = n; }
	public int getTabletLCDXStop() { return tabletLCDXStop; }
	public void setTabletLCDXStop(int n) { tabletLCDXStop = n; }
	public int getTabletLCDYStart() { return tabletLCDYStart; }
	public void setTabletLCDYStart(int n) { tabletLCDYStart = n; }
	public int getTabletLCDYStop() { return tabletLCDYStop; }
	public void setTabletLCDYStop(int n) { tabletLCDYStop = n; }
	public int getTabletLCDCaptureMode() { return tabletLCDCaptureMode; }
	public void setTabletLCDCaptureMode(int n) { tabletLCDCaptureMode = n; }
}
