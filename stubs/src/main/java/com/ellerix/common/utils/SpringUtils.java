package com.ellerix.common.utils;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's shared static access to the Spring environment; it holds the
 * application context that basics.utils.Spring and basics.utils.SpringUtils look beans up in.
 */
@Component("commonSpringUtils")
public class SpringUtils implements ApplicationContextAware {

    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        SpringUtils.context = applicationContext;
    }

    public static ApplicationContext getContext() {
        return context;
    }

    /**
     * The first active profile, or the first default profile when none is active.
     */
    public static String getActiveProfile() {
        if (context == null) {
            return null;
        }
        String[] profiles = context.getEnvironment().getActiveProfiles();
        if (profiles.length == 0) {
            profiles = context.getEnvironment().getDefaultProfiles();
        }
        return profiles.length == 0 ? null : profiles[0];
    }
}
