/*
 * Holds one signature as a flat list of points plus the start index of each stroke in that list.
 * It answers point and stroke counts, x and y extents and per-stroke lookups from these.
 */
package com.calretec.sigplus.util;

import java.util.Vector;

public class SigInfo {
	int numPoints;
	int numStrokes;
	
	/**
	 * Vector of SigDataPoint; strokeData is read as Integer start offsets into it.
	 */
	Vector pointData;
	Vector strokeData;
	
	public SigInfo() {
		super();
	}
	
	public int getNumPoints() {
		return numPoints;
	}
	
	/**
	 * A stroke runs from its start to the next stroke's start, and the last one runs to the end of
	 * pointData; with starts 0, 5, 9 and 12 points, the strokes hold 5, 4 and 3 points.
	 */
	public int getNumPointsInStroke(int n) {
		if(n >= numStrokes)
			return 0;
		if(n == numStrokes - 1)
			return (pointData.size() - ((Integer) strokeData.elementAt(n)).intValue());
		else
			return (((Integer) strokeData.elementAt(n+1)).intValue() - ((Integer) strokeData.elementAt(n)).intValue());
	}
	
	public int getNumStrokes() {
		return numStrokes;
	}
	
	public Vector getPointData() {
		return pointData;
	}
	
	public Vector getStrokeData() {
		return strokeData;
	}
	
	/**
	 * Max minus min x over the first numPoints points, or 0 when there are none; x values 10, 40,
	 * 25 give 30.
	 */
	public int getXExtent() {
		int i, minX, maxX;
		
		maxX = 0;
		minX = 65536;
		if(numPoints == 0)
			return 0;
		for(i = 0; i < numPoints; i++) {
			SigDataPoint sdp = (SigDataPoint) pointData.elementAt(i);
			if (sdp.x > maxX)
				maxX = sdp.x;
			if (sdp.x < minX)
				minX = sdp.x;
		}
		return maxX - minX;
	}

	public int getYExtent() {
		int i, minY, maxY;
		
		maxY = 0;
		minY = 65536;
		if(numPoints == 0)
			return 0;
		for(i = 0; i < numPoints; i++) {
			SigDataPoint sdp = (SigDataPoint) pointData.elementAt(i);
			if (sdp.y > maxY)
				maxY = sdp.y;
			if (sdp.y < minY)
				minY = sdp.y;
		}
		return maxY - minY;
	}
	
	/**
	 * pn is added to the stroke's start offset in pointData.
	 */
	public SigDataPoint getPointInStroke(int n, int pn) {
		if ((n < 0) || (n >= numStrokes))
			return null;
		int index = ((Integer)strokeData.elementAt(n)).intValue();
		index += pn;
		return (SigDataPoint) pointData.elementAt(index);
	}

}
