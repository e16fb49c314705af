package com.ellerix.cloudcenter.api.store;

import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.fee.domain.entity.storecard.StoreCard;

/**
 * Stand-in for the remote interface of stored-value cards.
 */
public interface StoreCardService {
    ObjectResponse<StoreCard> getValidStoreCards(String plateNum, Long parkId);

    ObjectResponse<StoreCard> chargeStoreCard(QueryOrderFeeResponse queryOrderFeeResponse, Long parkId);
}
