/*
 * Declares password-free payment notifications for a vehicle's entry and its exit, each returning
 * a String.
 */
package com.ellerix.park.service.other;

import com.ellerix.order.domain.entity.OrderInfo;

/**
 * @Description 免密支付
 */

public interface AutopayService {

    String enterNotify(Long enterCarId, String orderNum, String carNumber, String entryImage, Long parkId, Integer carType);

    String exitNotify(OrderInfo orderInfo,String paykey);
}
