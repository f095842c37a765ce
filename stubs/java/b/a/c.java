/*
 * Stand-in for the serial-port library that TabletInterface calls under the obfuscated package
 * b.a: the port identifier. It hands on to jSerialComm, which finds and opens the port.
 */
package b.a;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;
import java.io.IOException;

public class c
{
	private SerialPort port;

	private c(SerialPort port)
	{
		this.port = port;
	}

	/**
	 * The port of that name: a system name such as COM1 or ttyS0, or a device path.
	 */
	public static c a(String portName) throws IOException
	{
		try
		{
			return new c(SerialPort.getCommPort(portName));
		}
		catch(SerialPortInvalidPortException e)
		{
			throw new IOException("no port " + portName, e);
		}
	}

	/**
	 * Opens the port for its owner and returns it as an l.
	 */
	public b_2 a(String owner, int timeoutMs) throws IOException
	{
		if(!port.openPort())
			throw new IOException("cannot open " + port.getSystemPortPath());
		return new l(port);
	}
}
