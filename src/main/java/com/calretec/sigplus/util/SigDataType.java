package com.calretec.sigplus.util;

import java.util.Vector;

//
// Storage for signature points, strokes and hot spots
//

public class SigDataType {
	/**
	 * Each entry in strokes is an Integer index into points where a stroke begins. The entries
	 * rise in order, and a stroke runs up to the next entry or, for the last one, to the end of
	 * points.
	 */
	Vector points;
	Vector strokes;

	Vector hotSpotList;		// List of hot spots
	Vector hotSpotPoints;	// List of points found in hotspots

	String timeStamp;
	String annotation;

	/**
	 * Index of the last point the view has drawn. It starts at -1, and clearSig sets it back to -1,
	 * so that any point added afterwards counts as new.
	 */
	int lastPointDrawn;
	SigRectangle sigWindow;
	int newKeyPadPoints;

	boolean saveSigInfo;
	boolean savePressureData;
	boolean saveTimeData;

	SigDataEventHandler handler = null;

	public SigDataType() {
		points = new Vector();
		strokes = new Vector();
		hotSpotList = new Vector();		// List of hot spots
		hotSpotPoints = new Vector();	// List of points found in hotspots
		sigWindow = new SigRectangle(0, 0, 0, 0);
		lastPointDrawn = -1;
		newKeyPadPoints = 0;

		annotation = "";
		timeStamp = "";
		saveSigInfo = false;
		savePressureData = false;
		saveTimeData = false;
	}

 /**
  * Records the current point count as the start of a new stroke, so it must be called before that
  * stroke's first point is added.
  */
 synchronized void addNewStroke() {
		Integer pt = new Integer(points.size());
		strokes.addElement(pt);
	}

  synchronized void addNewStrokeByIndex(int index) {
		Integer pt = new Integer(index);
		strokes.addElement(pt);
	}

  void setLastPointDrawn(int index) {
		lastPointDrawn = index;
	}

	int getLastPointDrawn() {
		return lastPointDrawn;
	}

 public synchronized void clearSig() {
		points.removeAllElements();
		strokes.removeAllElements();
		hotSpotPoints.removeAllElements();
		newKeyPadPoints = 0;
		lastPointDrawn = -1;
	}


 public void setNewDataHandler(SigDataEventHandler h) {
		handler = h;
	}

	/**
	 * The keypad counter is reset once it has been reported, so each batch fires only once.
	 * Signature points stay new until the view moves lastPointDrawn to the last index.
	 */
	void fireIfNewData() {
		if(handler != null) {
			// Signature points
			if(isNewData()) {
				handler.fireNewData();
			}
			// Keypad points
			if(newKeyPadPoints != 0) {
				handler.fireNewKeyPadData();
				newKeyPadPoints = 0;
			}
		}
	}

	/**
	 * The SigInfo receives these same Vector objects, so later points show up through it.
	 * numPoints and numStrokes only record the sizes at this call.
	 */
	public synchronized int getSigData(SigInfo info) {
		info.pointData = points;
		info.strokeData = strokes;
		info.numPoints = points.size();
		info.numStrokes = strokes.size();

		return lastPointDrawn;
	}


	boolean getPoint(int stroke, int point, SigDataPoint pt) {
		int numStrokes = strokes.size();
		int offset = 0;
		int location = 0;

		if(stroke >= numStrokes)
			return false;

		//
		// Compute location of point
		//
		offset = ((Integer) strokes.elementAt(stroke)).intValue();

		location = offset + point;
		if (location >= points.size())
			return false;
		//
		// return point
		//
		SigDataPoint found = (SigDataPoint) points.elementAt(location);
		pt.x = found.x;
		pt.y = found.y;
		pt.xd = found.xd;
		pt.yd = found.yd;
		pt.t = found.t;
		pt.p = found.p;
		return true;
	}

	/**
	 * Example: stroke starts {0, 5, 9} with 12 points give lengths 5, 4 and 3.
	 */
	int getNumberOfPointsInStroke(int stroke) {
		int numStrokes = strokes.size();

		if(stroke >= numStrokes)
			return 0;

		if(stroke == (numStrokes - 1)) {
			// last stroke
			return (points.size() - (((Integer) strokes.elementAt(stroke)).intValue()));
		} else {
			return (((Integer) strokes.elementAt(stroke + 1)).intValue() -
					((Integer) strokes.elementAt(stroke)).intValue());
		}
	}

 synchronized int getStrokeForPoint(int point) {
		int offset = 0;
		int i;
		int numStrokes = strokes.size();

		for(i = 0; i < numStrokes; i++) {
			offset = ((Integer) strokes.elementAt(i)).intValue();
			if(point >= 0 && point < offset) {
				return i - 1;
			}
		}

		return (i - 1);
	}


	public int totalPoints() {
		//
		// no points filtering, return full count
		//
		return points.size();
	}


	/**
	 * Counts only points strictly inside the logical area. A point with x or y equal to 0 or to
	 * the logical size is left out.
	 */
	public int totalPointsClipped(TabletParameters t) {
		int i;
		SigDataPoint pt;
		int numPoints = 0;

		//
		// if point clipping is off, return
		// full number of points without clipping
		//
		if(!t.tabletClippingMode)
			return totalPoints();

		for(i = 0; i < points.size(); i++) {
			pt = ((SigDataPoint) points.elementAt(i));
			if(pt.x > 0) {
				// inside
				if (pt.x < t.tabletLogicalXSize) {
					if( pt.y > 0) {
						// inside
						if( pt.y < t.tabletLogicalYSize) {
							// inside
							numPoints++;
						}
					}
				}
			}
		}
		return numPoints;
	}

	//
	// Methods for display processing (SigNewData)
	//
	public boolean isNewData() {
		if(points.size() == 0)
			return false;
		if(lastPointDrawn != points.size() - 1)
			return true;
		else
			return false;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String s) {
		timeStamp = s;
		return;
	}

 	public String getAnnotation() {
		return annotation;
	}


	public void setAnnotation(String s) {
		annotation = s;
		return;
	}


	//
	// Hot spot and signature window methods
	//
	public void addHotSpot(TabletParameters t, int code, int coordOrigin, int x, int y, int width, int height) {
		int lcdXSize = t.tabletLCDXSize;
		int lcdYSize = t.tabletLCDYSize;
		int width1, height1;
		int x1, y1, x2, y2;

		HotSpotType hs = new HotSpotType();

		//
		// Support LCD and Logical coordinates for keypad.
		//
		if(coordOrigin == 0) {
			// Pixel origin
			hs.hotSpot = new SigRectangle(x, y, width, height);
		} else {
			// LCD coordinate origin
			if(lcdXSize == 0 || lcdYSize== 0) {
				// Without LCD dimensions nothing can be converted, so no hot spot is added.
				return;		// no rect
			}

			// Both corners are converted separately and the size is rebuilt from them, so
			// truncation in the conversion affects the position and the size alike.
			x1 = keyPadConvertToLogical(x, lcdXSize, t.tabletLCDXStart, t.tabletLCDXStop);
			y1 = keyPadConvertToLogical(y, lcdYSize, t.tabletLCDYStart, t.tabletLCDYStop);

			x2 = keyPadConvertToLogical(x + width, lcdXSize, t.tabletLCDXStart, t.tabletLCDXStop);
			y2 = keyPadConvertToLogical(y + height, lcdYSize, t.tabletLCDYStart, t.tabletLCDYStop);

			// The +1 makes the size include both converted corners.
			width1 = x2 - x1 + 1;
			height1 = y2 - y1 + 1;

			hs.hotSpot = new SigRectangle(x1, y1, width1, height1);
		}

		hs.hotSpotCode = code;
		hotSpotList.addElement(hs);
		return;
	}

	public void clearHotSpotList() {
		hotSpotList.removeAllElements();
		return;
	}


	public void setSigWindow(TabletParameters t, int coordOrigin, int x, int y, int width, int height) {
		int lcdXSize = t.tabletLCDXSize;
		int lcdYSize = t.tabletLCDYSize;
		int width1, height1;
		int x1, y1, x2, y2;

		if(coordOrigin == 0) {
			// pixel origin
			sigWindow = new SigRectangle(x, y, width, height);
		} else {
			// lcd origin
			if(lcdXSize == 0 || lcdYSize == 0) {
				return;		// no rect
			}

      x1 = keyPadConvertToLogical(x, lcdXSize, t.tabletLCDXStart, t.tabletLCDXStop);
			y1 = keyPadConvertToLogical(y, lcdYSize, t.tabletLCDYStart, t.tabletLCDYStop);

			x2 = keyPadConvertToLogical(x + width, lcdXSize, t.tabletLCDXStart, t.tabletLCDXStop);
			y2 = keyPadConvertToLogical(y + height, lcdYSize, t.tabletLCDYStart, t.tabletLCDYStop);

			width1 = x2 - x1 + 1;
			height1 = y2 - y1 + 1;

			sigWindow = new SigRectangle(x1, y1, width1, height1);
		}
		return;
	}



	/**
	 * Origin 0 clears the signature and marks nothing drawn; any other value clears only the
	 * keypad points. Hot spot rectangles are kept in both cases.
	 */
	public void clearSigWindow(int coordOrigin) {
		if(coordOrigin == 0) {
			// Clear signature in signature window
			points.removeAllElements();
			strokes.removeAllElements();
			lastPointDrawn = -1;
		} else {
			// Clear points in keypad window
			hotSpotPoints.removeAllElements();
		}
		return;

	}


	public void clearHotSpotPoints() {
		hotSpotPoints.removeAllElements();
		return;
	}

	/**
	 * Hits from every hot spot with a matching code are summed over both signature and keypad
	 * points. A point inside two spots with the same code counts twice.
	 */
	public int queryHotSpot(int hotSpot) {
		int code, i, j;
		int numHits = 0;
		HotSpotType ht;
		SigDataPoint pt;

		for(i = 0; i < hotSpotList.size(); i++) {

			ht = (HotSpotType) hotSpotList.elementAt(i);
			code = ht.hotSpotCode;

			if(code == hotSpot) {
				// hotspot found, scan data looking for hits
				// scan signature points
				for(j = 0; j < points.size(); j++) {
					pt = (SigDataPoint) points.elementAt(j);
					if(ht.hotSpot.contains(pt.x, pt.y)) {
						numHits++;
					 }
				 }
				// scan keypad points
			 	for(j = 0; j < hotSpotPoints.size(); j++) {
					pt = (SigDataPoint) hotSpotPoints.elementAt(j);
					if(ht.hotSpot.contains(pt.x, pt.y)) {
					    numHits++;
					}
			    }
			}

		}
		return numHits;
	}

	/**
	 * Integer scaling truncates before the start offset is added. Example: 10 on a 240-wide LCD
	 * mapped to 500..2650 gives 10 * 2150 / 240 = 89, then 589. A size of 0 returns the value
	 * unchanged.
	 */
	public int keyPadConvertToLogical(int xOrY, int xOrYSize, int xOrYStart, int xOrYStop) {
		int xOrY1;

		if(xOrYSize == 0) {
			return xOrY;
		}

		//
		// Scale LCD coordinates to logical ones
		//
		xOrY1 = (xOrY * (xOrYStop - xOrYStart)) / xOrYSize;


		// Translate start to logical origin
		//
		xOrY1 += xOrYStart;


		return xOrY1;
	}


	public boolean getSaveSigInfo() {
		return saveSigInfo;
	}

	public boolean isInSigWindow(int x, int y) {
		if(sigWindow.width > 0) {
			if(sigWindow.contains(x, y)) {
				return true;
			}
		}
		return false;
	}

	public void setSaveSigInfo(boolean b) {
		saveSigInfo = b;
	}

	/**
	 * A point is stored only while a signature window with positive width is set and the point
	 * lies outside it. Otherwise it returns false and nothing is kept.
	 */
	public boolean addHotSpotPoint(int x, int y, long pressure) {
		SigDataPoint pt;

		// Hit testing is performed on logical coordinates
		pt = new SigDataPoint(x, y, pressure);

		if (sigWindow.width > 0) {
			// Only points outside the signature window are stored as keypad points
			if(!sigWindow.contains(pt.x, pt.y)) {
				hotSpotPoints.addElement(pt);
				newKeyPadPoints++;
				return true;
			}
		}
		return false;
	}

 	synchronized void addNewPoint(int x, int y, long pressure) {
		SigDataPoint pt = new SigDataPoint(x, y, pressure);
		points.addElement(pt);
  }


	public boolean getSavePressureData() {
		return savePressureData;
	}
	public boolean getSaveTimeData() {
		return saveTimeData;
	}

	public void setSavePressureData(boolean b) {
		savePressureData = b;
	}
	public void setSaveTimeData(boolean b) {
		saveTimeData = b;
	}
}
