package com.calretec.sigplus;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs the pad stand-in (stubs/pad/PadStandIn.java) as a user does: for serial, hid and usb over
 * a pseudo-terminal pair from socat, for net on localhost.
 */
final class PadStandInProcess implements AutoCloseable
{
	private final List<Process> processes = new ArrayList<>();
	private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
	/**
	 * Every line read while waiting is kept for the failure message.
	 */
	private final List<String> seen = new ArrayList<>();
	/** The end of the pair that the library opens. */
	String hostPath;

	/** Only the pseudo-terminal pair, with nothing answering on the pad's end. */
	static PadStandInProcess silent() throws Exception
	{
		PadStandInProcess pad = new PadStandInProcess();
		pad.ptyPair();
		return pad;
	}

	/** The stand-in in mode, ready to send samples ("x y pen [pressure]" lines) 500 ms later. */
	static PadStandInProcess start(String mode, String samples, String... options) throws Exception
	{
		PadStandInProcess pad = new PadStandInProcess();
		// Net mode connects over localhost with no pseudo-terminal pair, so hostPath stays null.
		String devPath = mode.equals("net") ? null : pad.ptyPair();
		File samplesFile = File.createTempFile("samples", ".txt");
		samplesFile.deleteOnExit();
		Files.writeString(samplesFile.toPath(), samples);
		List<String> command = new ArrayList<>(List.of(
			Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
			"stubs/pad/PadStandIn.java", mode));
		if(devPath != null)
			command.add(devPath);
		command.addAll(List.of("--delay", "500", "--samples", samplesFile.getPath()));
		command.addAll(List.of(options));
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		pad.processes.add(p);
		// Output is drained continuously so the process never stalls on a full pipe. The thread is
		// a daemon so it cannot keep the JVM alive.
		Thread reader = new Thread(() -> {
			try(BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream())))
			{
				String line;
				while((line = r.readLine()) != null)
					pad.lines.add(line);
			}
			catch(IOException e)
			{
			}
		});
		reader.setDaemon(true);
		reader.start();
		pad.await(mode.equals("net") ? "listening" : "ready");
		return pad;
	}

	private String ptyPair() throws Exception
	{
		Path dir = Files.createTempDirectory("pad");
		hostPath = dir.resolve("host").toString();
		String devPath = dir.resolve("dev").toString();
		// raw,echo=0 passes bytes through unchanged and sends nothing back to the writer.
		processes.add(new ProcessBuilder("socat", "pty,raw,echo=0,link=" + hostPath,
			"pty,raw,echo=0,link=" + devPath).redirectErrorStream(true).start());
		// Waits at most 100 x 50 ms = 5 s for both links; if they never appear it returns anyway,
		// and the later open fails.
		for(int i = 0; i < 100 && !(new File(hostPath).exists() && new File(devPath).exists()); i++)
			Thread.sleep(50);
		return devPath;
	}

	/** Waits for a line of the stand-in's output that starts with prefix. */
	String await(String prefix) throws InterruptedException
	{
		// 20 s per wait stays inside the tests' 60 s limit.
		long end = System.currentTimeMillis() + 20000;
		while(System.currentTimeMillis() < end)
		{
			// Lines are removed from the queue as they are read, so a later await cannot match a
			// line that an earlier one skipped.
			String line = lines.poll(100, TimeUnit.MILLISECONDS);
			if(line == null)
				continue;
			seen.add(line);
			if(line.startsWith(prefix))
				return line;
		}
		throw new AssertionError("pad stand-in never printed " + prefix + "; it printed " + seen);
	}

	/** Waits until the samples are sent and the library has had time to read them. */
	void awaitSent() throws InterruptedException
	{
		await("sent");
		// After "sent", allow 300 ms for the library to read the last bytes.
		Thread.sleep(300);
	}

	public void close()
	{
		// destroy does not wait for the processes to exit.
		for(Process p : processes)
			p.destroy();
	}
}
