package com.ellerix.cloudcenter.api.discount;

import com.ellerix.cloudcenter.domain.pay.MerchantRechargeDto;
import com.ellerix.common.domain.response.ObjectResponse;
import java.math.BigDecimal;

/**
 * Stand-in for the remote interface of park merchants' accounts (recharge, balance deduction).
 */
public interface MerchantUserService {
    ObjectResponse<Void> finishRecharge(MerchantRechargeDto merchantRechargeDto);

    ObjectResponse<Void> subMerchantMoney(Integer merchantId, BigDecimal amount);
}
