/*
 * Declares merchant operations: releasing a place for an order discount and fetching a park
 * merchant wrapped in an ObjectResponse.
 */
package com.ellerix.park.service.park;

import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.fee.domain.entity.merchant.ParkMerchant;
import com.ellerix.order.domain.entity.OrderDiscount;

public interface ParkMerchantService {
    boolean releasePlace(OrderDiscount orderDiscount);

    ObjectResponse<ParkMerchant> getById(Integer id);
}
