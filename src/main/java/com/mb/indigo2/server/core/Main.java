/*
 * Command-line entry point that starts the adaptor from a configuration directory path given as
 * the first argument. The last segment of that path becomes the adaptor name, which is stored in
 * the shared AdaptorConfig singleton. A PID file named after that same segment is then written,
 * and finally a Starter is run with the full path.
 */
package com.mb.indigo2.server.core;

import com.mb.indigo2.springsupport.AdaptorConfig;
import com.mb.indigo2.winutil.WinProcess;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Main {

    private final Log log = LogFactory.getLog(Main.class);
    private final int IDX_CONF_PATH = 0;

    public static void main(String[] args) throws Exception {
        new Main().startup(new Vector(Arrays.asList(args)));
    }

    public void startup(Vector argslist) throws Exception {

        if (argslist.size() < 1) {
            System.out.println("Configuration directory path not found,");
            // With no argument the process exits here with status 0, before any naming, PID or
            // Spring work.
            System.exit(0);
        }
        String confPath = (String) argslist.get(IDX_CONF_PATH);
        Thread.currentThread().setName("IndigoAdaptor");
        // Keeps the text after the last File.separator, so "conf/adaptorA" gives "adaptorA"; with
        // no separator lastIndexOf is -1, +1 is 0, and the whole string is used.
        AdaptorConfig.getInstance().setAdaptorName(confPath.substring(confPath.lastIndexOf(File.separator) + 1, confPath.length()));
        log.debug("adaptorName : " + AdaptorConfig.getInstance().getAdaptorName());
        // write pid file
        writePID(confPath);

        Starter runner = new Starter();
        runner.start(confPath);

    }

    public void writePID(String confPath) throws IOException {

        String os = System.getProperty("os.name");
        String imDir = "../../im";

        // Only hosts whose os.name starts with "WIN", in any case, write a PID file; elsewhere
        // this method does nothing.
        if (os.toUpperCase().startsWith("WIN")) {

            WinProcess pslib = new WinProcess();
            // The path is relative to the working directory, e.g. ../../im/pid/adaptorA_tmp; false
            // keeps the file after the JVM exits.
            pslib.writePIDFile(imDir + File.separator + "pid" + File.separator
                    + confPath.substring(confPath.lastIndexOf(File.separator) + 1, confPath.length()) + "_tmp", false);
        }
    }
}
