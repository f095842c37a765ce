package com.calretec.sigplus.util;

/**
 * A keypad hot spot: its rectangle and the code it answers to.
 */
class HotSpotType
{
	SigRectangle hotSpot;
	/**
	 * A new hot spot has a null rectangle and code 0.
	 */
	int hotSpotCode;
}
