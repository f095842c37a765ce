/*
 * Stand-in for the serial-port library that TabletInterface calls under the obfuscated package
 * b.a: the serial port. Settings, modem lines and data events are handed on to jSerialComm.
 */
package b.a;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;
import java.util.TooManyListenersException;

public class l extends b_2
{
	private n listener;
	private volatile boolean notifyOnData;

	l(SerialPort port)
	{
		super(port);
	}

	/**
	 * Registers the one listener; it hears of data while b(true) is set.
	 */
	public void a(final n listener) throws TooManyListenersException
	{
		if(this.listener != null)
			throw new TooManyListenersException();
		this.listener = listener;
		port.addDataListener(new SerialPortDataListener()
		{
			public int getListeningEvents()
			{
				return SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
			}

			public void serialEvent(SerialPortEvent event)
			{
				if(notifyOnData && event.getEventType() == SerialPort.LISTENING_EVENT_DATA_AVAILABLE)
					listener.serialEvent(new m(l.this, m.DATA_AVAILABLE));
			}
		});
	}

	/**
	 * Data-available notification on or off.
	 */
	public void b(boolean on)
	{
		notifyOnData = on;
	}

	/**
	 * Baud rate, data bits, stop bits and parity, as jSerialComm numbers them (parity 1 is odd).
	 */
	public void a(int baud, int dataBits, int stopBits, int parity) throws p
	{
		if(!port.setComPortParameters(baud, dataBits, stopBits, parity))
			throw new p("unsupported setting " + baud + " " + dataBits + " " + stopBits + " " + parity);
	}

	public boolean d()
	{
		return port.getDSR();
	}

	public boolean e()
	{
		return port.getRI();
	}
}
