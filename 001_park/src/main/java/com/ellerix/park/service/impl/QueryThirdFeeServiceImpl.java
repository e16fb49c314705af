/*
 * Thin Spring service that passes a third-party fee query, with the park's third-party settings,
 * straight to JTCFeeServiceImpl and returns its response unchanged.
 */
package com.ellerix.park.service.impl;

import com.ellerix.cloudcenter.domain.request.ThirdFeeRequest;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.service.impl.third.JTCFeeServiceImpl;
import com.ellerix.third.domain.entity.third.ThirdInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 三方计费: 车场配置的三方计费地址(捷停车)计算费用, 3001 表示三方未计费, 由云端计费
 */
@Service
public class QueryThirdFeeServiceImpl {

    @Autowired
    private JTCFeeServiceImpl jtcFeeService;

    public ObjectResponse<QueryOrderFeeResponse> getThirdFeeFromUrl(ThirdInfo thirdInfo, ThirdFeeRequest thirdFeeRequest) {
        // There is no validation or mapping here, so error codes and null handling are whatever
        // jtcPackage produces.
        return jtcFeeService.jtcPackage(thirdInfo, thirdFeeRequest);
    }
}
