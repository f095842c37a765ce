package com.calretec.sigplus;

import java.util.EventListener;

/**
 * Receives the events that SigPlus, JSigPlus and SigPlusText fire.
 */
public interface SigPlusListener extends EventListener
{
	/**
	 * An implementer must supply all three methods and may leave a body empty.
	 */
	void handleTabletTimerEvent(SigPlusEvent0 e);

	void handleNewTabletData(SigPlusEvent0 e);

	void handleKeyPadData(SigPlusEvent0 e);
}
