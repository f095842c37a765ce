/*
 * Stand-in for the serial-port library that TabletInterface calls under the obfuscated package
 * b.a: the listener for port events. The real port work is done by jSerialComm.
 */
package b.a;

import java.util.EventListener;

public interface n extends EventListener
{
	void serialEvent(m event);
}
