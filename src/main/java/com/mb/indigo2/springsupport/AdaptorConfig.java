/*
 * Process-wide holder for adaptor settings, created eagerly as a single static instance behind a
 * private constructor. Main sets the adaptor name, AdaptorConfigBean sets the network check list,
 * and other code reads both through getInstance.
 */
package com.mb.indigo2.springsupport;

import java.util.List;

public class AdaptorConfig {

    private String adaptorName;
    /**
     * The default is relative, resolved against the working directory, and points at the same im
     * directory Main uses for PID files.
     */
    private String im_install_path = "../../im/";
    private static AdaptorConfig adaptorConfig = new AdaptorConfig();
    private int port;
    private int soketTimeOut;
    /**
     * Package-private, so classes in this package can also read or assign it directly without the
     * accessors.
     */
    List netChkList;

    public static AdaptorConfig getInstance() {
        return adaptorConfig;
    }

    private AdaptorConfig() {
    }

    public void afterPropertiesSet() throws Exception {
    }

    public List getNetChkList() {
        return netChkList;
    }

    public void setNetChkList(List netChkList) {
        this.netChkList = netChkList;
    }

    public String getAdaptorName() {
        return adaptorName;
    }

    public void setAdaptorName(String adaptorName) {
        this.adaptorName = adaptorName;
    }

    public String getIm_install_path() {
        return im_install_path;
    }

    public void setIm_install_path(String im_install_path) {
        this.im_install_path = im_install_path;
    }
}
