package com.ellerix.park.service;

import com.ellerix.cloudcenter.domain.request.ThirdFeeRequest;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.third.domain.entity.third.ThirdInfo;

/**
 * Fee of an order from the park's third-party fee URL (QueryThirdFeeServiceImpl).
 */
public interface QueryThirdFeeService {

    ObjectResponse<QueryOrderFeeResponse> getThirdFeeFromUrl(ThirdInfo thirdInfo, ThirdFeeRequest thirdFeeRequest);
}
