/*
 * Contract for a handler of a device-side request. execute receives the device's token information
 * and a request whose body is of type T, and it returns a response carrying R. getGenericType
 * reports the T that an implementation declares.
 */
package com.ellerix.park.service.report;

import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.common.utils.ReflectUtils;

import java.lang.reflect.Type;

public interface CallService<T, R> {
    P2cBaseResponse<R> execute(TokenDeviceVo tokenDeviceVo, P2cBaseRequest<T> request);

    default Type getGenericType() {
        // 获取真实实现指定的泛型
        return ReflectUtils.getInterfaceFirstGenericTypeWrapper(CallService.class, this, P2cBaseRequest.class);
    }
}
