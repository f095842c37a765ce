/*
 * Stand-in for the serial-port library that TabletInterface calls under the obfuscated package
 * b.a: a port event; a() is its type, 1 meaning data available.
 */
package b.a;

import java.util.EventObject;

public class m extends EventObject
{
	public static final int DATA_AVAILABLE = 1;

	private int type;

	public m(Object source, int type)
	{
		super(source);
		this.type = type;
	}

	public int a()
	{
		return type;
	}
}
