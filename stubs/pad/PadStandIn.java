/*
 * Stand-in for the signature pad itself, for trying the library without a device. Run it with
 * java on its own file:
 *
 *   java stubs/pad/PadStandIn.java MODE [PATH] [--delay MS] [--interval MS]
 *        [--model N] [--serial N] [--samples FILE]
 *
 * MODE is serial, hid or usb (PATH is one end of a pseudo-terminal pair made by socat) or net
 * (listens on localhost port 47289). It reads pen samples, one a line "x y pen [pressure]" (raw
 * 12-bit coordinates; pen 1 down, 0 near), from FILE or standard input, and after the start delay
 * sends them interval ms apart, packed as a pad over that transport packs them. In serial and hid
 * modes it answers each command the host sends: quiet (0x11) with nothing, a lone 0x00 with a
 * status packet holding the model and serial number, any other command with the low 8 bits of
 * the sum of its bytes. It prints a line for each command it gets.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PadStandIn
{
	static final int NetPort = 47289;
	static final int QuietCmd = 0x11;
	static final int BurstGapMs = 5;

	static OutputStream out;
	static long model;
	static long serial;

	public static void main(String[] args) throws Exception
	{
		String mode = args[0];
		String path = null;
		long delay = 2000;
		long interval = 5;
		String samplesFile = null;
		int i = 1;
		if(!mode.equals("net"))
			path = args[i++];
		for(; i < args.length; i += 2)
		{
			switch(args[i])
			{
				case "--delay": delay = Long.parseLong(args[i + 1]); break;
				case "--interval": interval = Long.parseLong(args[i + 1]); break;
				case "--model": model = Long.parseLong(args[i + 1]); break;
				case "--serial": serial = Long.parseLong(args[i + 1]); break;
				case "--samples": samplesFile = args[i + 1]; break;
				default: throw new IllegalArgumentException("unknown option " + args[i]);
			}
		}
		List<int[]> samples = readSamples(samplesFile == null ? System.in : new FileInputStream(samplesFile));

		Socket socket = null;
		InputStream in;
		if(mode.equals("net"))
		{
			ServerSocket server = new ServerSocket(NetPort, 1, InetAddress.getLoopbackAddress());
			System.out.println("listening on " + server.getLocalSocketAddress());
			socket = server.accept();
			server.close();
			System.out.println("connected");
			in = socket.getInputStream();
			out = socket.getOutputStream();
		}
		else
		{
			in = new FileInputStream(path);
			out = new FileOutputStream(path);
		}
		if(mode.equals("serial") || mode.equals("hid"))
			startAnswering(in);
		System.out.println("ready");

		Thread.sleep(delay);
		for(int[] s : samples)
		{
			byte[] packet;
			if(mode.equals("usb"))
				packet = usbRecord(s);
			else if(mode.equals("net"))
				packet = netPacket(s);
			else
				packet = serialPackets(s);
			send(packet);
			Thread.sleep(interval);
		}
		System.out.println("sent " + samples.size() + " samples");

		if(socket != null)
		{
			// keep the connection until the host closes it
			while(in.read() >= 0)
				;
			return;
		}
		if(mode.equals("usb"))
			return;
		// keep answering commands until stopped
		Thread.currentThread().join();
	}

	static List<int[]> readSamples(InputStream in) throws IOException
	{
		List<int[]> samples = new ArrayList<>();
		BufferedReader r = new BufferedReader(new InputStreamReader(in));
		String line;
		while((line = r.readLine()) != null)
		{
			line = line.trim();
			if(line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\s+");
			samples.add(new int[] { Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]),
				f.length > 3 ? Integer.parseInt(f[3]) : -1 });
		}
		return samples;
	}

	static synchronized void send(byte[] bytes) throws IOException
	{
		out.write(bytes);
		out.flush();
	}

	/**
	 * Format 0: a start byte (0x80, near 0x40, down 0x01, packet type in bits 2-4), then x and y
	 * as 7 low and 5 high bits each. A pressure goes first in a packet of type 7.
	 */
	static byte[] serialPackets(int[] s)
	{
		byte[] point = formatZero(s[2] != 0 ? 0x41 : 0x40, 0, s[0], s[1]);
		if(s[3] < 0)
			return point;
		byte[] pressure = formatZero(0, 7, 0, (s[3] & 0x7f) | ((s[3] >> 7) & 0x07) << 7);
		byte[] both = new byte[10];
		System.arraycopy(pressure, 0, both, 0, 5);
		System.arraycopy(point, 0, both, 5, 5);
		return both;
	}

	static byte[] formatZero(int status, int type, int x, int y)
	{
		return new byte[] { (byte) (0x80 | status | type << 2), (byte) (x & 0x7f), (byte) (x >> 7 & 0x1f),
			(byte) (y & 0x7f), (byte) (y >> 7 & 0x1f) };
	}

	/**
	 * USB: status (0x08 down, 0x04 near), then x and y in 12 bits each, then four zero bytes.
	 */
	static byte[] usbRecord(int[] s)
	{
		byte[] record = new byte[8];
		System.arraycopy(statusAndCoordinates(s), 0, record, 0, 4);
		return record;
	}

	/**
	 * Network: packet type 0 as a little-endian int, then status and coordinates as over USB.
	 */
	static byte[] netPacket(int[] s)
	{
		byte[] packet = new byte[8];
		System.arraycopy(statusAndCoordinates(s), 0, packet, 4, 4);
		return packet;
	}

	/**
	 * Status (0x08 down, 0x04 near), x high 8 bits, x low 4 bits over y high 4 bits, y low 8 bits.
	 */
	static byte[] statusAndCoordinates(int[] s)
	{
		int x = s[0], y = s[1];
		return new byte[] { (byte) (s[2] != 0 ? 0x0c : 0x04), (byte) (x >> 4),
			(byte) ((x & 0x0f) << 4 | (y >> 8 & 0x0f)), (byte) y };
	}

	static void startAnswering(InputStream in)
	{
		Thread t = new Thread(() -> {
			byte[] buf = new byte[65536];
			try
			{
				while(true)
				{
					int n = in.read(buf);
					if(n < 0)
						return;
					// the rest of a burst follows within a few ms
					do
					{
						Thread.sleep(BurstGapMs);
						while(in.available() > 0 && n < buf.length)
							n += in.read(buf, n, buf.length - n);
					} while(in.available() > 0);
					// the host sends quiet 10 ms before a command; read together, they are still two
					int off = 0;
					while(n - off > 1 && (buf[off] & 0xff) == QuietCmd)
						answer(new byte[] { buf[off++] }, 1);
					answer(Arrays.copyOfRange(buf, off, n), n - off);
				}
			}
			catch(Exception e)
			{
			}
		});
		t.setDaemon(true);
		t.start();
	}

	static void answer(byte[] cmd, int n) throws IOException
	{
		StringBuilder line = new StringBuilder("command " + n + " bytes:");
		for(int i = 0; i < Math.min(n, 16); i++)
			line.append(String.format(" %02X", cmd[i] & 0xff));
		System.out.println(n > 16 ? line + " ..." : line.toString());
		if(n == 1 && (cmd[0] & 0xff) == QuietCmd)
			return;
		if(n == 1 && cmd[0] == 0)
		{
			// status packet of type 2: 6-bit model and 18-bit serial number over x and y
			long v = (model & 0x3f) << 18 | (serial & 0x3ffff);
			send(formatZero(0, 2, (int) (v >> 12), (int) (v & 0xfff)));
			return;
		}
		int sum = 0;
		for(int i = 0; i < n; i++)
			sum += cmd[i];
		send(new byte[] { (byte) sum });
	}
}
