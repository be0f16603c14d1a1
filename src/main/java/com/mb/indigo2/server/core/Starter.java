package com.mb.indigo2.server.core;

import com.mb.indigo2.springsupport.AdaptorConfig;
import com.mb.indigo2.springsupport.SpringMediator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Starts the Spring side of the adaptor. start stores this object as the static instance returned
 * by getInstance, which is null until start has run. It then logs a banner and forces
 * SpringMediator to load, which builds the context from bean.xml and so creates the declared
 * beans. Finally it fetches the "adaptorConfig" bean and registers a shutdown hook.
 */
public class Starter {

    private final Log log = LogFactory.getLog(Starter.class);
    private static Starter instance;

    public static Starter getInstance() {
        return instance;
    }

    public void start(String confPath) {

        instance = this;

        try {

            log.info("#------------------------------------------------------------#");
            log.info("#                                                            #");
            log.info("# INDIGO ENTERPRISE APPLICATION INTEGRATION ADAPTOR          #");
            log.info("# VERSION 1.2 XA Transaction Managable                       #");
            log.info("# BUILDVERSION 3 FEB.25.2007                                 #");
            log.info("#                                                            #");
            log.info("# CONFIGURATION YOUR ENVIROMENT USING IN CONFIGURE DIRECTORY #");
            log.info("# FOR MORE HELP, REFER GUIDE                                 #");
            log.info("#                                                            #");
            log.info("#------------------------------------------------------------#");

            // Referencing SpringMediator runs its static initializer, which builds the application
            // context; the returned object itself is unused.
            SpringMediator.getInstatance();
            AdaptorConfig adaptorConfig = (AdaptorConfig) SpringMediator.getInstatance().getBean("adaptorConfig");

            if (adaptorConfig == null) {
                log.warn("Adaptor Config bean not decleare...");
            }

            // prepare shutdown process
            Runtime.getRuntime().addShutdownHook(new Thread() {

                public void run() {
                }
            });

        } catch (Exception ex) {
            // Any startup failure is only printed, and start then returns normally to Main.
            ex.printStackTrace();
        }
    }

    /**
     * Has no body, so calling it does nothing.
     */
    public void stop() {
    }
}
