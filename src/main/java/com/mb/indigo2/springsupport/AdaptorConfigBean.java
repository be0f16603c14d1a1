/*
 * Spring bean whose afterPropertiesSet, called after every setter has run, starts the adaptor's
 * background services. It copies the network check list reference into the AdaptorConfig
 * singleton, starts a CmcsServer with the port, socket timeout and address-reuse flag, and
 * schedules a HeartbeatAgent on a Timer. Any property not injected keeps its field default.
 */
package com.mb.indigo2.springsupport;

import com.mb.indigo2.imagent.CmcsServer;
import com.mb.indigo2.imagent.HeartbeatAgent;

import java.util.List;
import java.util.Timer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public class AdaptorConfigBean implements InitializingBean, DisposableBean {

    private final Log log = LogFactory.getLog(AdaptorConfigBean.class);
    private String adaptorName;
    private List<String> netChkList;
    private int port;
    private boolean reuseAddress = false;
    private int soketTimeOut = 60;
    /**
     * The value is in seconds; afterPropertiesSet multiplies it by 1000 for the Timer.
     */
    private int hearBeatInterval = 60;

    public List<String> getNetChkList() {
        return netChkList;
    }

    /**
     * The raw List is stored unchecked, so its elements are not verified to be strings.
     */
    public void setNetChkList(List netChkList) {
        this.netChkList = netChkList;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getSoketTimeOut() {
        return soketTimeOut;
    }

    public void setSoketTimeOut(int soketTimeOut) {
        this.soketTimeOut = soketTimeOut;
    }

    public String getAdaptorName() {
        return adaptorName;
    }

    public void setAdaptorName(String adaptorName) {
        this.adaptorName = adaptorName;
    }

    public int getHearBeatInterval() {
        return hearBeatInterval;
    }

    public void setHearBeatInterval(int hearBeatInterval) {
        this.hearBeatInterval = hearBeatInterval;
    }

    public boolean getReuseAddress() {
        return reuseAddress;
    }

    public void setReuseAddress(boolean reuseAddress) {
        this.reuseAddress = reuseAddress;
    }

    public void afterPropertiesSet() throws Exception {

        // Passes the list reference, not a copy, so later changes to the injected list are seen
        // through AdaptorConfig.
        AdaptorConfig.getInstance().setNetChkList(netChkList);

        log.info("InstanceManagerAgent Starting...");
        CmcsServer imagent = new CmcsServer();
        imagent.setPort(port);
        imagent.setTimeOut(soketTimeOut);
        imagent.setReuseAddress(reuseAddress);
        imagent.start();
        
        /* Heart Beat Agent */
        log.info("HeartAgent Starting...");
        // new Timer() runs on a non-daemon thread, which keeps the JVM alive; the reference is not
        // kept, so this class cannot cancel it.
        Timer timer = new Timer();
        // First run comes after one interval, then repeats every interval; 60 gives 60000 ms. Zero
        // or negative values make schedule throw IllegalArgumentException, which aborts bean
        // creation.
        timer.schedule(new HeartbeatAgent(), hearBeatInterval * 1000, hearBeatInterval * 1000);
        
    }

    /**
     * Spring calls this when the context closes; it only logs.
     */
    public void destroy() throws Exception {
        log.info("Shutdown Process....");
    }
}
