/*
 * Stand-in for the serial-port library that TabletInterface calls under the obfuscated package
 * b.a: thrown when the port refuses a setting.
 */
package b.a;

public class p extends Exception
{
	public p(String message)
	{
		super(message);
	}
}
