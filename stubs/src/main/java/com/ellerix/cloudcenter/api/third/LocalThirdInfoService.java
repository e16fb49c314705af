package com.ellerix.cloudcenter.api.third;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.third.dao.ThirdParamDao;
import com.ellerix.third.domain.entity.third.ThirdInfo;
import com.ellerix.third.domain.entity.third.ThirdParam;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the third-party service's configuration of parks: a park linked to a third party
 * (ice_third_param) has the partner (捷停车) account of the settings third.fee.* as its third-party
 * fee URL, which points at this machine; other parks have none, and no park belongs to a group.
 */
@Service
public class LocalThirdInfoService implements ThirdInfoService {

    @Autowired
    private ThirdParamDao thirdParamDao;
    @Value("${third.fee.url}")
    private String feeUrl;
    @Value("${third.fee.pid:}")
    private String pid;
    @Value("${third.fee.secret-key:}")
    private String secretKey;

    @Override
    public ObjectResponse<ThirdParam> getParkThirdParam(Long parkId, Long thirdId) {
        return ObjectResponse.returnNotFoundIfNull(thirdParamDao.selectLimitOne(Wrappers.lambdaQuery(ThirdParam.class)
                .eq(ThirdParam::getParkId, parkId).eq(ThirdParam::getThirdId, thirdId)));
    }

    @Override
    public ThirdInfo getThirdFeeUrl(Long parkId) {
        if (thirdParamDao.selectCount(Wrappers.lambdaQuery(ThirdParam.class).eq(ThirdParam::getParkId, parkId)) == 0) {
            return null;
        }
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
