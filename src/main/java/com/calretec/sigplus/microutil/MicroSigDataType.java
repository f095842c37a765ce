/*
 * Holds a captured signature as one flat list of points plus a list of stroke start indexes into
 * it. A stroke's points run from its start index up to the next stroke's start, or to the end of
 * the points list for the last stroke. addNewStroke records the current point count, so the points
 * added after it fall into that stroke. The stroke queries derive their results from these two
 * lists.
 */
package com.calretec.sigplus.microutil;

import java.util.Vector;

/**
 * Class that stores the captured signature data between the time capture starts
 * and is stopped.
 */
public class MicroSigDataType {
	public Vector points  = new Vector();
	public Vector strokes = new Vector(); //stroke(x) = index into the points Vector
	                                                                                                             
	int lastPointDrawn = 0; // # of last point drawn 
	String annotation;
	String timeStamp;
	boolean saveSigInfo;
	
	public MicroSigDataType() {
		annotation = "";
		timeStamp = "";
		saveSigInfo = false;
	}

	/**
	 * Adds a point to the signature.
	 */
	synchronized void addNewPoint(int x, int y) {
		SigDataPoint point = new SigDataPoint(x, y);
		points.addElement(point);
	}
	/**
	 * Adds a stroke to the signature.
	 */
        synchronized void addNewStroke() {
		Integer strokeStart = new Integer(points.size());
		strokes.addElement(strokeStart); 
        }
		synchronized void addNewStrokeByIndex(int index) {
			Integer strokeStart = index;
			strokes.addElement(strokeStart); 
		}
					
	
	public synchronized void clearSig(){
		points.removeAllElements();
		strokes.removeAllElements();
	}

	public int getNumberOfPointsInStroke(int strokeIndex) {
		int strokeCount = strokes.size();

		if (strokeIndex >= strokeCount) {
			return 0;
		}

		if (strokeIndex == strokeCount - 1) {
			// The last stroke runs to the end of the points list. For example, a start of 40 with
			// 55 points gives 15.
			return points.size() - (((Integer)(strokes.elementAt(strokeIndex))).intValue());
		}

		else {
			return (((Integer)(strokes.elementAt(strokeIndex+1))).intValue() - 
				((Integer)(strokes.elementAt(strokeIndex))).intValue());
		}
	}
	synchronized int getStrokeForPoint(int pointIndex) {
		int stroke;
		
		for(stroke = 0; stroke < strokes.size(); stroke++) {
			// A point before stroke k's start lies in stroke k-1.
			int strokeStart = ((Integer)strokes.elementAt(stroke)).intValue();
			if (pointIndex >= 0 && pointIndex < strokeStart) {
				return stroke - 1;
			}
		}
		// A pointIndex at or past the last stroke's start ends the loop and returns the last
		// stroke index. With no strokes this returns -1.
		return stroke -1;
	}	
	
	public int totalPoints() {
		return points.size();
	}
	
	public boolean isNewData(){
		if(points.size() == 0)
			return false;
		
		else {
			// Compares against the index of the newest point, not the count. For example, 10
			// points with lastPointDrawn 9 gives false.
			if(lastPointDrawn != points.size()-1)//addressing a new point
				return true;
			else
				return false;
		}
		
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String time) {
		timeStamp = time;
	}

	public String getAnnotation() {
		return annotation;
	}

	public void setAnnotation(String annotation) {
		this.annotation = annotation;
	}

	public boolean getSaveSigInfo() {
		return saveSigInfo;
	}

	public void setSaveSigInfo(boolean saveInfo) {
		saveSigInfo = saveInfo;
	}
	
	public SigDataPoint getPoint(int stroke, int pointInStroke) {
		// An out-of-range stroke or point index returns this fresh (0,0) point instead of
		// throwing.
		SigDataPoint point = new SigDataPoint(0,0);
		int pointIndex;
		if (stroke >= strokes.size()) {
			return point;
		}
		pointIndex = ((Integer)strokes.elementAt(stroke)).intValue() + pointInStroke;
		if(pointIndex >= points.size()) {
			return point;
		}
		else {
			return (SigDataPoint)points.elementAt(pointIndex);
		}
	}
	
}
