/*
 * Gives code that Spring does not manage a way to fetch beans by name. Spring calls
 * setApplicationContext when this class is registered as a bean, and that stores the context in a
 * static field shared by every caller. Calling getBean before then fails with a
 * NullPointerException.
 */
package ths.jdp.core.context;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 非Spring管理的代码按名称取根上下文中的bean
 */
public class SpringContextHelper implements ApplicationContextAware {

    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        context = applicationContext;
    }

    public static Object getBean(String name) {
        // An unknown name throws Spring's NoSuchBeanDefinitionException rather than returning
        // null.
        return context.getBean(name);
    }
}
