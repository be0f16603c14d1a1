/*
 * Builds one Spring ClassPathXmlApplicationContext from bean.xml when the class initializes, and
 * looks up beans by name in it.
 */
package com.mb.indigo2.springsupport;

import org.springframework.context.support.ClassPathXmlApplicationContext;

public class SpringMediator {

    private static SpringMediator mediator = new SpringMediator();
    /**
     * Each constructor call replaces this shared context, and because the constructor is public,
     * an extra instance would rebuild and overwrite it.
     */
    public static ClassPathXmlApplicationContext ctx;

    public static SpringMediator getInstatance() {
        return mediator;
    }

    public SpringMediator() {
        ctx = new ClassPathXmlApplicationContext("bean.xml");
        // Closes the context at JVM exit, which runs destroy on DisposableBeans such as
        // AdaptorConfigBean.
        ctx.registerShutdownHook();
    }

    public Object getBean(String name) {
        return ctx.getBean(name);
    }
}
