/*
 * Resolves the Spring bean for a command by building its name from a family prefix, the command in
 * camel case and ServiceImpl. The typed getters fix the prefix. createSendService looks up a
 * service type in DownServiceEnum and uses no prefix. The p2c and full-cloud variants map a type
 * to a command through their enums. A blank command or a missing bean both end in a 404
 * ResponseBodyException.
 */
package com.ellerix.park.service.factory;

import cn.hutool.core.util.StrUtil;
import com.ellerix.basics.utils.Spring;
import com.ellerix.cloudcenter.api.DownSendService;
import com.ellerix.cloudcenter.domain.enumeration.DownServiceEnum;
import com.ellerix.cloudcenter.domain.enumeration.FullCloudDownCmdEnum;
import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.park.service.down.p2c.DownService;
import org.springframework.beans.BeansException;

/**
 * Finds the bean that handles a command: "<family><Cmd>ServiceImpl", e.g. cmd "register_device" of
 * a camera (p2c) is handled by the bean p2cRegisterDeviceServiceImpl.
 */
public class SendServiceFactory {

    private static final String SUFFIX = "ServiceImpl";

    public static <T> T getP2cBean(String cmd, Class<T> clazz) {
        return getBean("p2c", cmd, clazz);
    }

    public static <T> T getFscBean(String cmd, Class<T> clazz) {
        return getBean("fsc", cmd, clazz);
    }

    public static <T> T getP2rBean(String cmd, Class<T> clazz) {
        return getBean("p2r", cmd, clazz);
    }

    public static <T> T getFullCloudBean(String cmd, Class<T> clazz) {
        return getBean("fullCloud", cmd, clazz);
    }

    public static <T> T getIotBean(String cmd, Class<T> clazz) {
        return getBean("iot", cmd, clazz);
    }

    public static Object getRobotPncBean(String cmd) {
        return getBean("pnc", cmd, Object.class);
    }

    public static DownSendService createSendService(Integer serviceType) {
        for (DownServiceEnum value : DownServiceEnum.values()) {
            if (value.getServiceType().equals(serviceType)) {
                // With an empty family, the bean name is the camel-cased service name with a
                // lower-case first letter.
                return getBean("", value.getServiceName(), DownSendService.class);
            }
        }
        // Reached only when no DownServiceEnum entry has this type.
        throw new ResponseBodyException("404", "未找到下发服务:" + serviceType);
    }

    public static DownService<?, ?> createP2cSendService(Integer serviceType) {
        // A blank or null command from the enum lookup ends in the 404 raised by getBean.
        return getP2cBean(P2cDownCmdEnum.getCmd(serviceType), DownService.class);
    }

    public static DownService<?, ?> createFullCloudSendService(Integer serviceType) {
        return getFullCloudBean(FullCloudDownCmdEnum.getCmd(serviceType), DownService.class);
    }

    private static <T> T getBean(String family, String cmd, Class<T> clazz) {
        if (StrUtil.isBlank(cmd)) {
            throw new ResponseBodyException("404", "未找到处理服务:" + family);
        }
        // Example: family p2c and command soft_trigger give p2c + SoftTrigger + ServiceImpl =
        // p2cSoftTriggerServiceImpl, the name SoftTriggerServiceImpl is registered under.
        // lowerFirst only changes the result when family is empty.
        String name = StrUtil.lowerFirst(family + StrUtil.upperFirst(StrUtil.toCamelCase(cmd)) + SUFFIX);
        try {
            // A missing bean becomes 404 below. A bean of another type makes clazz.cast throw
            // ClassCastException, which is not caught here.
            return clazz.cast(Spring.getBean(name));
        } catch (BeansException e) {
            throw new ResponseBodyException("404", "未找到处理服务:" + name);
        }
    }
}
