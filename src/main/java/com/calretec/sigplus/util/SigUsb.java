/*
 * Declares native calls that send commands to a USB signature device and read serial and point
 * data from it, and includes a small console test of those calls.
 */
package com.calretec.sigplus.util;

import java.security.AccessController;
import java.security.PrivilegedAction;

public class SigUsb
{

	// Load the native library unless a SigUsb class is already reachable.
	static 
	{
		// Runs with privileges so a native library can be loaded under a security manager.
		// Class.forName looks for a class named SigUsb in no package.
		AccessController.doPrivileged(new PrivilegedAction() 
		{
			public Object run() 
			{
				try 
				{
					Class cl = Class.forName("SigUsb");
					cl.getClassLoader();
				}
				catch (ClassNotFoundException e) 
				{
					System.loadLibrary("SigUsb");
				}
				return null;
			}
		});
	}

	// Native method
    public synchronized native boolean putCmdString(byte[] buff);
    public synchronized native byte[] getSerialData();
    public synchronized native long getPointData();
    public synchronized native boolean openUsbPort(String str);
    public synchronized native boolean closeUsbPort();


	public static void main(String args[]) 
	{
		long val;
		SigUsb con = new SigUsb();
		int numPoints = 0;

		con.openUsbPort("COM1");

		// Polls with no pause until ten nonzero readings have been printed; a zero result counts
		// as no point.
		while(true)
		{
			val = con.getPointData();
			if(val != 0)
			{
				++numPoints;
				System.out.println("Point = "+val+" numPoints = "+numPoints);
			}
			if(numPoints == 10) break;
		}

		con.closeUsbPort();
	}

}
