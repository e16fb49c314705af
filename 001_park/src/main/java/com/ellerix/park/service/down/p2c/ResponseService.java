/*
 * getGenericType asks ReflectUtils for the implementation's first ResponseService type argument,
 * wrapped with P2cBaseResponse; e.g. ResponseService<String> resolves to a P2cBaseResponse of
 * String.
 */
package com.ellerix.park.service.down.p2c;

import java.lang.reflect.Type;

import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.common.utils.ReflectUtils;

/**
 * Handles a device's reply ("<cmd>_resp") to a down command.
 */
public interface ResponseService<T> {

    void dealResponse(P2cBaseResponse<T> p2cBaseResponse, Long parkId, String parkCode, String sn);

    default Type getGenericType() {
        return ReflectUtils.getInterfaceFirstGenericTypeWrapper(ResponseService.class, this, P2cBaseResponse.class);
    }
}
