/*
 * Handles changes to a merchant's balance. finishRecharge runs in one transaction: a trade already
 * recorded returns success without changes; otherwise it checks the merchant exists, inserts an
 * online recharge row and adds the amount through ParkMerchantDao.addBalance. subMerchantMoney
 * uses the same addBalance with a negated amount and treats an update count of zero as refusal.
 */
package com.ellerix.park.service.merchant.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.cloudcenter.api.discount.MerchantUserService;
import com.ellerix.cloudcenter.domain.pay.MerchantRechargeDto;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.fee.dao.merchant.MerchantRechargeDao;
import com.ellerix.fee.dao.merchant.ParkMerchantDao;
import com.ellerix.fee.domain.entity.merchant.MerchantRecharge;

import java.math.BigDecimal;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Merchant accounts of the park (park_merchant): paid recharges and coupon deductions of the balance.
 */
@Service
public class MerchantUserServiceImpl implements MerchantUserService {

    private static final Logger log = LoggerFactory.getLogger(MerchantUserServiceImpl.class);
    /** 线上充值 */
    private static final int ONLINE_RECHARGE = 2;

    @Autowired
    private ParkMerchantDao parkMerchantDao;
    @Autowired
    private MerchantRechargeDao merchantRechargeDao;

    /**
     * Records the paid recharge and adds it to the merchant's balance; a trade already recorded is
     * not added twice.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ObjectResponse<Void> finishRecharge(MerchantRechargeDto merchantRechargeDto) {
        // The trade number is the duplicate key: a payment callback that repeats with the same
        // tradeNo finds the earlier row and stops here, so the balance is credited once per trade.
        MerchantRecharge recorded = merchantRechargeDao.selectLimitOne(Wrappers.lambdaQuery(MerchantRecharge.class)
                .eq(MerchantRecharge::getTradeNo, merchantRechargeDto.getTradeNo()));
        if (recorded != null) {
            log.info("[商户充值] 重复通知, tradeNo[{}]", merchantRechargeDto.getTradeNo());
            return ObjectResponse.success();
        }
        // The merchant is checked before anything is written, so a missing merchant returns 404
        // with no recharge row.
        if (parkMerchantDao.selectById(merchantRechargeDto.getMerchantId()) == null) {
            return ObjectResponse.failed("404", "商户不存在");
        }
        MerchantRecharge merchantRecharge = new MerchantRecharge();
        merchantRecharge.setMerchantId(merchantRechargeDto.getMerchantId().longValue());
        merchantRecharge.setRechargePrice(merchantRechargeDto.getRechargePrice());
        merchantRecharge.setRechargeType(ONLINE_RECHARGE);
        merchantRecharge.setPayWay(merchantRechargeDto.getPayWay());
        merchantRecharge.setPayAisle(merchantRechargeDto.getPayAisle());
        merchantRecharge.setTradeNo(merchantRechargeDto.getTradeNo());
        merchantRecharge.setOutTradeNo(merchantRechargeDto.getOutTradeNo());
        merchantRecharge.setCreateTime(new Date());
        // The recharge row and the balance change share the transaction. An exception from
        // addBalance rolls back this insert, so no record is left without its credit.
        merchantRechargeDao.insert(merchantRecharge);
        parkMerchantDao.addBalance(merchantRechargeDto.getMerchantId(), merchantRechargeDto.getRechargePrice());
        log.info("[商户充值] 商户[{}]充值[{}]元", merchantRechargeDto.getMerchantId(), merchantRechargeDto.getRechargePrice());
        return ObjectResponse.success();
    }

    /**
     * Deducts a used coupon's amount from the merchant's balance; refused when the balance does not
     * cover it.
     */
    @Override
    public ObjectResponse<Void> subMerchantMoney(Integer merchantId, BigDecimal amount) {
        // Deduction is addBalance with the amount's sign flipped; 5.00 becomes -5.00. Success
        // depends only on addBalance reporting at least one changed row. Any other count gives the
        // "402" failure. This method has no transaction of its own.
        if (parkMerchantDao.addBalance(merchantId, amount.negate()) > 0) {
            return ObjectResponse.success();
        }
        log.info("[商户扣款] 商户[{}]余额不足或不存在, 扣款[{}]", merchantId, amount);
        return ObjectResponse.failed("402", "商户余额不足");
    }
}
