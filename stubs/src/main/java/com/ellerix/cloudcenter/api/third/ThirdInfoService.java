package com.ellerix.cloudcenter.api.third;

import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.third.domain.entity.third.ThirdInfo;
import com.ellerix.third.domain.entity.third.ThirdParam;

/**
 * Stand-in for the remote interface of parks' third-party links and their parameters.
 */
public interface ThirdInfoService {
    ObjectResponse<ThirdParam> getParkThirdParam(Long parkId, Long thirdId);

    ThirdInfo getThirdFeeUrl(Long parkId);

    ThirdInfo selectHaiDaJituan(Long parkId);
}
