package com.ellerix.cloudcenter.api.discount;

import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.fee.domain.entity.merchant.MerchantRecharge;

/**
 * Stand-in for the remote interface of merchant recharge records.
 */
public interface MerchantRechargeService {
    ObjectResponse<MerchantRecharge> getById(Integer id);

    ObjectResponse<Void> update(MerchantRecharge merchantRecharge);
}
