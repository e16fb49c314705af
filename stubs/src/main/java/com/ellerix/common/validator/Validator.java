package com.ellerix.common.validator;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

import com.ellerix.common.annotation.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.framework.AopProxyUtils;
import org.springframework.util.ReflectionUtils;

/**
 * Stand-in for the platform's shared check of required request fields.
 */
public final class Validator {

    private static final Logger log = LoggerFactory.getLogger(Validator.class);

    private Validator() {
    }

    /**
     * The platform's {@link NotNull} and javax {@code NotBlank} reject null and blank text, javax
     * {@code NotNull} rejects null, javax {@code NotEmpty} rejects null and empty text, collections,
     * maps and arrays.
     */
    public static boolean validate(Object target) {
        if (target == null) {
            return false;
        }
        Class<?> type = AopProxyUtils.ultimateTargetClass(target);
        for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                ReflectionUtils.makeAccessible(field);
                if (isMissing(field, ReflectionUtils.getField(field, target))) {
                    log.info("参数校验未通过: {}.{}", type.getSimpleName(), field.getName());
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean isMissing(Field field, Object value) {
        if (field.isAnnotationPresent(NotNull.class) || field.isAnnotationPresent(NotBlank.class)) {
            return value == null || value instanceof CharSequence && value.toString().trim().isEmpty();
        }
        if (field.isAnnotationPresent(NotEmpty.class)) {
            return value == null || isEmpty(value);
        }
        if (field.isAnnotationPresent(javax.validation.constraints.NotNull.class)) {
            return value == null;
        }
        return false;
    }

    private static boolean isEmpty(Object value) {
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        return value.getClass().isArray() && Array.getLength(value) == 0;
    }
}
