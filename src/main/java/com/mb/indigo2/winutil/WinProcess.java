/*
 * Windows process helpers built on SystemInformation. The constructor captures the current process
 * ID once as a string. writePIDFile and readPIDFile store and read such an ID in a text file,
 * terminateProcess kills a process by ID, and makeSubDirectory creates missing directories. Main
 * uses it to record the adaptor's PID.
 */
package com.mb.indigo2.winutil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class WinProcess {

    private String m_PID;

    public WinProcess() {
        int pid = SystemInformation.getProcessID();
        m_PID = String.valueOf(pid);
    }

    public String getPID() {
        return m_PID;
    }

    public void writePIDFile(String filePath, boolean deleteOnExit) throws IOException {

        try {
            File f = new File(filePath);
            System.out.println("==========" + f.getAbsolutePath());
            // Opening with append false overwrites earlier content; only the digits are written,
            // with no line break.
            FileWriter fw = new FileWriter(filePath, false);
            fw.write(m_PID);
            fw.flush();
            fw.close();
            // Deletion happens only at a normal JVM exit, and only when the caller asks for it.
            if (deleteOnExit) {
                f.deleteOnExit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    public String readPIDFile(String filePath) throws IOException {

        String pid = "";

        try {

            FileReader fis = new FileReader(filePath);
            BufferedReader bis = new BufferedReader(fis);
            // Only the first line is returned; for an empty file readLine gives null, so null is
            // returned.
            pid = bis.readLine();
            bis.close();

        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        return pid;
    }

    public boolean terminateProcess(int pid) {
        System.out.println(pid + " process is terminating.");
        return SystemInformation.terminateProcess(pid);
    }

    public void makeSubDirectory(String filePath) throws IOException {

        File f = new File(filePath);
        // An existing path returns at once, even if it is a regular file rather than a directory.
        if (f.exists()) {
            return;
        }
        f = f.getParentFile();
        // Throws only when the parent exists as a regular file, e.g. "a/b/c" with "a/b" a file;
        // otherwise mkdirs creates every missing level.
        if (f != null && f.isFile()) {
            throw new IOException(filePath + " is not directory");
        } else {
            File newDirectory = new File(filePath);
            if (!newDirectory.mkdirs()) {
                throw new IOException("fail to make " + filePath + " directory");
            }
        }
    }

    /**
     * Test entry that passes a fixed process ID to terminateProcess and prints the boolean result.
     */
    public static void main(String[] args) throws Exception {

        System.out.println(SystemInformation.terminateProcess(2748));
    }
}
