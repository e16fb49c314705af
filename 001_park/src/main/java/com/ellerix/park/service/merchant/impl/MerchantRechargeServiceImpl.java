/*
 * Reads and updates single merchant recharge records through MerchantRechargeDao. Lookups report
 * not found instead of returning null, and updates are written by primary key.
 */
package com.ellerix.park.service.merchant.impl;

import com.ellerix.cloudcenter.api.discount.MerchantRechargeService;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.fee.dao.merchant.MerchantRechargeDao;
import com.ellerix.fee.domain.entity.merchant.MerchantRecharge;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Recharge records of the park's merchants (merchant_recharge).
 */
@Service
public class MerchantRechargeServiceImpl implements MerchantRechargeService {

    @Autowired
    private MerchantRechargeDao merchantRechargeDao;

    @Override
    public ObjectResponse<MerchantRecharge> getById(Integer id) {
        // A missing id gives a not-found response instead of a success with null data.
        return ObjectResponse.returnNotFoundIfNull(merchantRechargeDao.selectById(id));
    }

    @Override
    public ObjectResponse<Void> update(MerchantRecharge merchantRecharge) {
        // The affected row count is ignored, so an id that matches no row still returns success.
        merchantRechargeDao.updateById(merchantRecharge);
        return ObjectResponse.success();
    }
}
