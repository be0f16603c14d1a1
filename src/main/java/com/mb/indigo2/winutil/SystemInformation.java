package com.mb.indigo2.winutil;

import java.lang.management.ManagementFactory;

/**
 * Process figures from the JDK alone, so that they work on every OS.
 */
public class SystemInformation {

    private static CPUUsageSnapshot lastSnapshot;
    private static CPUUsageSnapshot previousSnapshot;

    public static class CPUUsageSnapshot {

        private final long time = System.nanoTime();
        private final long processCPUTime = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getProcessCpuTime();
    }

    public static int getProcessID() {
        return (int) ProcessHandle.current().pid();
    }

    public static boolean terminateProcess(int pid) {
        return ProcessHandle.of(pid).map(ProcessHandle::destroyForcibly).orElse(false);
    }

    public static synchronized CPUUsageSnapshot makeCPUUsageSnapshot() {
        previousSnapshot = lastSnapshot;
        lastSnapshot = new CPUUsageSnapshot();
        return lastSnapshot;
    }

    /**
     * The CPU percentage this process used between the last two snapshots taken.
     */
    public static synchronized double getProcessCPUUsage() {
        if (previousSnapshot == null) {
            return 0;
        }
        return 100.0 * (lastSnapshot.processCPUTime - previousSnapshot.processCPUTime) / (lastSnapshot.time - previousSnapshot.time);
    }
}
