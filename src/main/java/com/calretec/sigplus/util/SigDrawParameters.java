/*
 * Holds the drawing settings as package-visible fields, each with a plain getter and setter, and
 * copy makes a shallow clone of them. Primitive fields are duplicated, so changing sizes on a copy
 * leaves the original alone, while the Color reference is shared between the two.
 */
package com.calretec.sigplus.util;

import java.awt.Color;

/**
 * How a signature is drawn: view or image size, pen, rotation, justification, and where the time
 * stamp and annotation go. A size of 1 x 1 means not set yet.
 */
public class SigDrawParameters implements Cloneable
{
	int drawXSize = 1;
	int drawYSize = 1;
	/**
	 * The pen is 1 unit wide and black until set.
	 */
	float drawPenWidth = 1;
	Color drawColor = Color.black;
	/**
	 * The booleans start false and the ints 0, so there is no rotation, justification, time stamp
	 * or annotation until they are set.
	 */
	boolean drawTransparentMode;
	int drawRotation;
	int drawJustifyMode;
	int drawJustifyX;
	int drawJustifyY;
	int drawDisplayMode;
	boolean drawTimeStamp;
	int drawTimeStampX;
	int drawTimeStampY;
	int drawTimeStampSize;
	boolean drawAnnotation;
	int drawAnnotationX;
	int drawAnnotationY;
	int drawAnnotationSize;

	/**
	 * An independent copy, so a caller may change its sizes freely.
	 */
	public SigDrawParameters copy()
	{
		// The class implements Cloneable, so super.clone cannot throw here; the catch only
		// satisfies the checked exception.
		try
		{
			return (SigDrawParameters) super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * None of these accessors checks its value, so zero, negative or out-of-range sizes, rotations
	 * and modes are stored as given and only matter where they are used.
	 */
	public int getXSize() { return drawXSize; }
	public void setXSize(int n) { drawXSize = n; }
	public int getYSize() { return drawYSize; }
	public void setYSize(int n) { drawYSize = n; }
	public float getPenWidth() { return drawPenWidth; }
	public void setPenWidth(float w) { drawPenWidth = w; }
	public Color getPenColor() { return drawColor; }
	public void setPenColor(Color c) { drawColor = c; }
	public boolean getTransparentMode() { return drawTransparentMode; }
	public void setTransparentMode(boolean b) { drawTransparentMode = b; }
	public int getRotation() { return drawRotation; }
	public void setRotation(int n) { drawRotation = n; }
	public int getJustifyMode() { return drawJustifyMode; }
	public void setJustifyMode(int n) { drawJustifyMode = n; }
	public int getJustifyX() { return drawJustifyX; }
	public void setJustifyX(int n) { drawJustifyX = n; }
	public int getJustifyY() { return drawJustifyY; }
	public void setJustifyY(int n) { drawJustifyY = n; }
	public int getDisplayMode() { return drawDisplayMode; }
	public void setDisplayMode(int n) { drawDisplayMode = n; }
	public boolean getTimeStamp() { return drawTimeStamp; }
	public void setTimeStamp(boolean b) { drawTimeStamp = b; }
	public int getTimeStampX() { return drawTimeStampX; }
	public void setTimeStampX(int n) { drawTimeStampX = n; }
	public int getTimeStampY() { return drawTimeStampY; }
	public void setTimeStampY(int n) { drawTimeStampY = n; }
	public int getTimeStampSize() { return drawTimeStampSize; }
	public void setTimeStampSize(int n) { drawTimeStampSize = n; }
	public boolean getAnnotation() { return drawAnnotation; }
	public void setAnnotation(boolean b) { drawAnnotation = b; }
	public int getAnnotationX() { return drawAnnotationX; }
	public void setAnnotationX(int n) { drawAnnotationX = n; }
	public int getAnnotationY() { return drawAnnotationY; }
	public void setAnnotationY(int n) { drawAnnotationY = n; }
	public int getAnnotationSize() { return drawAnnotationSize; }
	public void setAnnotationSize(int n) { drawAnnotationSize = n; }
}
