package com.ellerix.cloudcenter.api.third;

import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.third.domain.entity.third.ThirdInfo;
import com.ellerix.third.domain.entity.third.ThirdParam;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the third-party service's configuration of parks: no park here has a third party
 * set up, so there is no third-party fee URL, group and park parameter.
 */
@Service
public class LocalThirdInfoService implements ThirdInfoService {

    @Override
    public ObjectResponse<ThirdParam> getParkThirdParam(Long parkId, Long thirdId) {
        return ObjectResponse.failed("404");
    }

    @Override
    public ThirdInfo getThirdFeeUrl(Long parkId) {
        return null;
    }

    @Override
    public ThirdInfo selectHaiDaJituan(Long parkId) {
        return null;
    }
}
