package com.ellerix.third.service.third;

import com.ellerix.cloudcenter.api.third.ThirdInfoService;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.third.domain.entity.third.ThirdInfo;
import com.ellerix.third.domain.entity.third.ThirdParam;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the third service's park third-party links: every park's third-party fee account is
 * the partner (捷停车) account of the settings third.fee.*, whose URL points at this machine; no
 * park has other third-party parameters.
 */
@Service
public class ThirdInfoServiceImpl implements ThirdInfoService {

    @Value("${third.fee.url}")
    private String feeUrl;
    @Value("${third.fee.pid:}")
    private String pid;
    @Value("${third.fee.secret-key:}")
    private String secretKey;

    @Override
    public ObjectResponse<ThirdParam> getParkThirdParam(Long parkId, Long thirdId) {
        return ObjectResponse.failed("404");
    }

    @Override
    public ThirdInfo getThirdFeeUrl(Long parkId) {
        ThirdInfo thirdInfo = new ThirdInfo();
        thirdInfo.setPid(pid);
        thirdInfo.setSecretKey(secretKey);
        thirdInfo.setPushUrl(feeUrl);
        return thirdInfo;
    }

    @Override
    public ThirdInfo selectHaiDaJituan(Long parkId) {
        return null;
    }
}
