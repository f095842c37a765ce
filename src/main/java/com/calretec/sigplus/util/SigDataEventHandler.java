package com.calretec.sigplus.util;

/**
 * Told by SigDataType when new signature points or keypad points have arrived.
 */
public interface SigDataEventHandler
{
	/**
	 * Neither call carries the points, so the handler must fetch them itself.
	 */
	void fireNewData();

	void fireNewKeyPadData();
}
