/*
 * Finds a plate's valid stored-value card in a park and pays an unpaid fee from its balance. Both
 * methods call selectValidateCard with the park id and the plate, so they see the same card.
 */
package com.ellerix.park.service.store.impl;

import com.ellerix.cloudcenter.api.store.StoreCardService;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.fee.dao.storecard.StoreCardDao;
import com.ellerix.fee.domain.entity.storecard.StoreCard;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.math.BigDecimal;

/**
 * Stored-value cards of the park (store_card): the plate's card in force, and paying an unpaid fee
 * from its balance.
 */
@Service
public class StoreCardServiceImpl implements StoreCardService {

    @Autowired
    private StoreCardDao storeCardDao;

    @Override
    public ObjectResponse<StoreCard> getValidStoreCards(String plateNum, Long parkId) {
        // returnNotFoundIfNull turns a missing card into a not-found response instead of a success
        // with null data.
        return ObjectResponse.returnNotFoundIfNull(storeCardDao.selectValidateCard(parkId, plateNum));
    }

    @Override
    public synchronized ObjectResponse<StoreCard> chargeStoreCard(QueryOrderFeeResponse queryOrderFeeResponse, Long parkId) {
        StoreCard storeCard = storeCardDao.selectValidateCard(parkId, queryOrderFeeResponse.getPlateNum());
        if (storeCard == null) {
            return ObjectResponse.failed("404", "无有效储值卡");
        }
        // Both amounts go through NumberUtils.parseDecimal, so the comparison and the subtraction
        // are done in BigDecimal.
        BigDecimal unpay = NumberUtils.parseDecimal(queryOrderFeeResponse.getUnpayPrice());
        BigDecimal balance = NumberUtils.parseDecimal(storeCard.getBalance());
        // Example: a balance of 10.00 against an unpaid 12.50 compares negative and returns 402,
        // while a balance of exactly 12.50 passes and leaves 0.
        if (balance.compareTo(unpay) < 0) {
            return ObjectResponse.failed("402", "储值卡余额不足");
        }
        // A partial entity holding only the id and the new balance is passed to updateById.
        StoreCard update = new StoreCard();
        update.setId(storeCard.getId());
        update.setBalance(balance.subtract(unpay));
        storeCardDao.updateById(update);
        // The card returned to the caller is updated in memory so it shows the balance after the
        // deduction.
        storeCard.setBalance(update.getBalance());
        return ObjectResponse.success(storeCard);
    }
}
