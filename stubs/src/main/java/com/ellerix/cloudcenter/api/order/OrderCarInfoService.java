package com.ellerix.cloudcenter.api.order;

import com.ellerix.order.domain.entity.OrderCarInfo;

/**
 * Stand-in for the remote interface of orders' car info, current and history tables.
 */
public interface OrderCarInfoService {
    OrderCarInfo getByOrderNum(String orderNum);

    OrderCarInfo getByOrderNumWithHistory(String orderNum);

    int updateByIdWithHistory(OrderCarInfo orderCarInfo);
}
