package com.calretec.sigplus;

import com.calretec.sigplus.util.SigDataPoint;

/**
 * Signature points and raw signature string returned by getSignatureData. A stroke's points are
 * followed by a (0xFFFF, 0xFFFF) pen-up marker; an empty signature leaves both members empty.
 */
public class TopazSigCapData
{
	/**
	 * Both members start empty rather than null, so a caller can read them without a null check.
	 */
	public SigDataPoint[] m_PointArray = new SigDataPoint[0];
	public String m_byRawData = "";
}
