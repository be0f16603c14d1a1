/*
 * Checks that WinProcess writes and reads this process's pid and can kill a child, and that the
 * SystemInformation CPU percentage between two snapshots reflects a busy loop.
 */
package com.mb.indigo2.winutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WinProcessTest {

	@Test
	void writesAndReadsThisProcessPid(@TempDir Path dir) throws Exception {
		WinProcess wp = new WinProcess();
		String file = dir.resolve("adaptorA_tmp").toString();
		wp.writePIDFile(file, false);
		assertEquals(String.valueOf(ProcessHandle.current().pid()), wp.readPIDFile(file));
	}

	@Test
	void terminatesAStartedProcess() throws Exception {
		// Runs the external sleep command, so this test needs a system that provides it.
		Process sleeper = new ProcessBuilder("sleep", "60").start();
		assertTrue(new WinProcess().terminateProcess((int) sleeper.pid()));
		assertTrue(sleeper.waitFor(10, TimeUnit.SECONDS));
	}

	@Test
	void cpuUsageBetweenTwoSnapshots() {
		SystemInformation.makeCPUUsageSnapshot();
		// Spins for 300 ms of wall time so process CPU time grows between the two snapshots.
		long end = System.nanoTime() + 300_000_000L;
		while (System.nanoTime() < end) {
			Math.sqrt(end);
		}
		SystemInformation.makeCPUUsageSnapshot();
		double usage = SystemInformation.getProcessCPUUsage();
		// The figure is CPU time over wall time × 100, so one busy thread gives about 100; with
		// several cores it can reach 100 per core, hence the bounds with 10 of slack.
		assertTrue(usage > 10 && usage < 100 * Runtime.getRuntime().availableProcessors() + 10, "" + usage);
	}
}
