/*
 * Runs Main as a separate JVM inside a temporary directory tree and drives it over its agent port
 * with CmcsComunicator, checking replies, the pid file and exit codes; 900 pings, 110 sets the
 * pid, 102 stops, and 97 or an unknown code closes the connection.
 */
package com.mb.indigo2.server.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mb.indigo2.imagent.CmcsComunicator;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the adaptor as the README does, from a directory two levels below im/pid/, with
 * conf/adaptorA on its classpath, and commands it on its agent port as the IM would.
 */
class MainTest {

	/**
	 * Each test binds this port in its own adaptor, so an adaptor must be gone before the next
	 * test starts one.
	 */
	private static final int PORT = 7101;

	@TempDir
	Path base;
	private Process adaptor;

	/**
	 * Creates adaptors/adaptorA as the working directory beside im/pid, and puts the compiled
	 * classes, every jar in target/lib (the launcher expands the * wildcard) and conf/adaptorA on
	 * the classpath; output and errors go to out.txt.
	 */
	private Process start(String... args) throws Exception {
		File work = base.resolve("adaptors/adaptorA").toFile();
		work.mkdirs();
		base.resolve("im/pid").toFile().mkdirs();
		String cp = String.join(File.pathSeparator, new File("target/classes").getAbsolutePath(),
				new File("target/lib/*").getAbsolutePath(), new File("conf/adaptorA").getAbsolutePath());
		String[] command = {System.getProperty("java.home") + "/bin/java", "-cp", cp, "com.mb.indigo2.server.core.Main"};
		ProcessBuilder pb = new ProcessBuilder(command).directory(work).redirectErrorStream(true)
				.redirectOutput(base.resolve("out.txt").toFile());
		// Arguments appended after the class name reach Main as its program arguments.
		for (String arg : args) {
			pb.command().add(arg);
		}
		return pb.start();
	}

	private void startAdaptor() throws Exception {
		startAdaptor(new File("conf/adaptorA").getAbsolutePath());
	}

	/**
	 * Waits up to 100 × 200 ms = 20 s for the agent port to accept before failing the test.
	 */
	private void startAdaptor(String confPath) throws Exception {
		adaptor = start(confPath);
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("localhost", PORT)) {
				return;
			} catch (IOException e) {
				Thread.sleep(200);
			}
		}
		throw new AssertionError("the agent port does not answer");
	}

	/** Sends one message on a new connection; null when the adaptor closes it without a reply. */
	private String send(String msg) throws Exception {
		// A new connection per message, so one that the adaptor closes cannot affect the next
		// send.
		CmcsComunicator com = new CmcsComunicator(new Socket("localhost", PORT));
		try {
			com.send(msg);
			return com.receive();
		} catch (IOException e) {
			return null;
		} finally {
			com.close();
		}
	}

	@AfterEach
	void stop() throws Exception {
		if (adaptor != null) {
			adaptor.destroy();
			// Waiting frees the port before the next test starts an adaptor on it.
			adaptor.waitFor(20, TimeUnit.SECONDS);
		}
	}

	@Test
	void startedAdaptorAnswersPing() throws Exception {
		startAdaptor();
		String reply = send("900");
		assertTrue(reply.startsWith("97^#adaptorA/"), reply);
	}

	@Test
	void koreanAdaptorNameCrossesInPing() throws Exception {
		// The directory need not exist; the reply must carry its Korean last element intact, so
		// the name has to survive the connection's text encoding.
		startAdaptor(base.resolve("어댑터A").toString());
		String reply = send("900");
		assertTrue(reply.startsWith("97^#어댑터A/97/"), reply);
		assertTrue(reply.endsWith("/AD"), reply);
	}

	@Test
	void noArgumentExitsWithZero() throws Exception {
		// With no configuration path Main prints a message and exits with 0 instead of failing.
		Process p = start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
		assertTrue(Files.readString(base.resolve("out.txt")).contains("Configuration directory path not found,"));
	}

	@Test
	void setPidThenHeartbeatReportsTheProcess() throws Exception {
		startAdaptor();
		String pid = String.valueOf(adaptor.pid());
		assertEquals("97", send("110^#" + pid));
		assertEquals(pid, Files.readString(base.resolve("im/pid/adaptorA")));
		String[] fields = null;
		// The CPU field reads "_" until a measurement exists, so the ping is repeated up to 50
		// times, 200 ms apart.
		for (int i = 0; i < 50 && (fields == null || fields[4].equals("_")); i++) {
			Thread.sleep(200);
			String reply = send("900");
			assertTrue(reply.startsWith("97^#"), reply);
			// substring(4) drops the "97^#" prefix, leaving nine slash-separated fields.
			fields = reply.substring(4).split("/");
		}
		assertEquals("adaptorA", fields[0]);
		assertEquals("97", fields[2]);
		assertEquals("97", fields[3]);
		// Once measured, field 4 is a decimal number, field 5 an integer, and fields 6 and 7
		// contain only digits, colons and hyphens.
		assertTrue(fields[4].matches("[\\d.]+"), fields[4]);
		assertTrue(fields[5].matches("\\d+"), fields[5]);
		assertTrue(fields[6].matches("[\\d:-]+"), fields[6]);
		assertTrue(fields[7].matches("[\\d:-]+"), fields[7]);
		assertEquals("AD", fields[8]);
	}

	@Test
	void setPidZeroRepliesFailureAndEndsWithOne() throws Exception {
		startAdaptor();
		// Pid 0 is refused with 99, after which the adaptor exits with status 1.
		assertEquals("99", send("110^#0"));
		assertTrue(adaptor.waitFor(20, TimeUnit.SECONDS));
		assertEquals(1, adaptor.exitValue());
	}

	@Test
	void setPidWithoutPidFolderRepliesFailureOnce() throws Exception {
		startAdaptor();
		// Without im/pid the pid file cannot be written, yet the adaptor replies 99 and keeps the
		// same connection open for a ping.
		Files.delete(base.resolve("im/pid"));
		CmcsComunicator com = new CmcsComunicator(new Socket("localhost", PORT));
		try {
			com.send("110^#" + adaptor.pid());
			assertEquals("99", com.receive());
			com.send("900");
			String reply = com.receive();
			assertTrue(reply.startsWith("97^#adaptorA/"), reply);
		} finally {
			com.close();
		}
	}

	@Test
	void stopRepliesAndEndsWithZero() throws Exception {
		startAdaptor();
		// 102 is acknowledged with 97 before the adaptor exits with status 0.
		assertEquals("97", send("102"));
		assertTrue(adaptor.waitFor(20, TimeUnit.SECONDS));
		assertEquals(0, adaptor.exitValue());
	}

	@Test
	void endOfSessionAndUnknownCodeCloseWithoutReply() throws Exception {
		startAdaptor();
		// Both messages close the connection without a reply, and the adaptor keeps running.
		assertNull(send("97"));
		assertNull(send("abc^#1"));
		assertTrue(adaptor.isAlive());
	}
}
