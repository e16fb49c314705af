package com.ellerix.park.service.park.impl;

import com.ellerix.common.constants.DiscountTypeEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.fee.dao.merchant.ParkMerchantDao;
import com.ellerix.fee.domain.entity.merchant.ParkMerchant;
import com.ellerix.order.domain.entity.OrderDiscount;
import com.ellerix.park.service.park.ParkMerchantService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Merchant places of the park (park_merchant): a car leaving with a merchant coupon gives its place
 * back.
 */
@Service
public class ParkMerchantServiceImpl implements ParkMerchantService {
    private static final Logger log = LoggerFactory.getLogger(ParkMerchantServiceImpl.class);

    @Autowired
    private ParkMerchantDao parkMerchantDao;

    @Override
    public boolean releasePlace(OrderDiscount orderDiscount) {
        // Coupons without a merchant, third-party coupons (from 2) and per-day coupons hold no place.
        if (orderDiscount.getMerchantId() == null || Integer.valueOf(2).equals(orderDiscount.getFrom())
                || DiscountTypeEnum.按天优免.getType().equals(orderDiscount.getType())) {
            return true;
        }
        ParkMerchant parkMerchant = parkMerchantDao.selectById(Math.toIntExact(orderDiscount.getMerchantId()));
        if (parkMerchant == null) {
            log.warn("[释放商户车位] 商户不存在, orderDiscount[{}]", orderDiscount);
            return false;
        }
        // A merchant without a place count is not limited.
        if (parkMerchant.getSpaceNum() == null) {
            return true;
        }
        parkMerchantDao.addSpaceNum(parkMerchant.getId());
        log.info("[释放商户车位] 商户[{}]释放后车位数[{}]", parkMerchant.getName(), parkMerchant.getSpaceNum() + 1);
        return true;
    }

    @Override
    public ObjectResponse<ParkMerchant> getById(Integer id) {
        return ObjectResponse.returnNotFoundIfNull(parkMerchantDao.selectById(id));
    }
}
