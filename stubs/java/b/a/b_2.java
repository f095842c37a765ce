/*
 * Stand-in for the serial-port library that TabletInterface calls under the obfuscated package
 * b.a: an open port and its streams, handed on to jSerialComm.
 */
package b.a;

import com.fazecast.jSerialComm.SerialPort;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class b_2
{
	SerialPort port;

	b_2(SerialPort port)
	{
		this.port = port;
	}

	/**
	 * Closes the port.
	 */
	public void a()
	{
		port.closePort();
	}

	public InputStream b() throws IOException
	{
		return port.getInputStream();
	}

	public OutputStream c() throws IOException
	{
		return port.getOutputStream();
	}

	/**
	 * Input buffer size. jSerialComm sizes the driver's queue only when it opens a port, and on
	 * Linux the kernel keeps its own, so the size is a request that the port may leave as it is.
	 */
	public void a(int size)
	{
	}
}
