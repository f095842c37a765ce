package com.calretec.sigplus;

import java.util.EventObject;

/**
 * Event passed to a SigPlusListener; its source is the component that fired it.
 */
public class SigPlusEvent0 extends EventObject
{
	/**
	 * EventObject throws IllegalArgumentException if source is null.
	 */
	public SigPlusEvent0(Object source)
	{
		super(source);
	}
}
