package com.ellerix.cloudcenter.api.order;

import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.order.domain.entity.OrderDiscount;
import java.util.List;

/**
 * Stand-in for the remote interface of order discounts.
 */
public interface OrderDiscountService {
    ObjectResponse<List<OrderDiscount>> findList(OrderDiscount orderDiscount);

    List<OrderDiscount> findDiscountByOrderNum(List<String> orderNums, Integer status);
}
