package com.ellerix.common.utils;

import java.lang.reflect.Type;

import org.springframework.aop.framework.AopProxyUtils;
import org.springframework.core.ResolvableType;

/**
 * Stand-in for the platform's shared resolution of the type arguments a bean gives to a generic interface.
 */
public final class ReflectUtils {

    private ReflectUtils() {
    }

    public static Type[] getInterfaceGenericTypes(Class<?> genericInterface, Object instance) {
        ResolvableType[] generics = resolve(genericInterface, instance).getGenerics();
        Type[] types = new Type[generics.length];
        for (int i = 0; i < generics.length; i++) {
            types[i] = toType(generics[i]);
        }
        return types;
    }

    /**
     * The interface's first type argument wrapped in the given generic class, e.g. P2cBaseRequest&lt;HeartbeatRequest&gt;.
     */
    public static Type getInterfaceFirstGenericTypeWrapper(Class<?> genericInterface, Object instance, Class<?> wrapper) {
        ResolvableType first = resolve(genericInterface, instance).getGeneric(0);
        return ResolvableType.forClassWithGenerics(wrapper, first).getType();
    }

    private static ResolvableType resolve(Class<?> genericInterface, Object instance) {
        Class<?> userClass = AopProxyUtils.ultimateTargetClass(instance);
        ResolvableType type = ResolvableType.forClass(userClass).as(genericInterface);
        if (type == ResolvableType.NONE) {
            throw new IllegalArgumentException(userClass.getName() + " does not implement " + genericInterface.getName());
        }
        return type;
    }

    private static Type toType(ResolvableType type) {
        Class<?> resolved = type.resolve(Object.class);
        return type.hasGenerics() ? type.getType() : resolved;
    }
}
