/*
 * Looks up order coupons through the DAO, either by an example entity or by a set of order numbers
 * with an optional status.
 */
package com.ellerix.park.service.order.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.cloudcenter.api.order.OrderDiscountService;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.order.dao.OrderDiscountDao;
import com.ellerix.order.domain.entity.OrderDiscount;
import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.Collections;
import java.util.List;

/**
 * Coupons given to orders (order_discount).
 */
@Service("orderDiscountService")
public class OrderDiscountServiceImpl implements OrderDiscountService {

    @Autowired
    private OrderDiscountDao orderDiscountDao;

    @Override
    public ObjectResponse<List<OrderDiscount>> findList(OrderDiscount orderDiscount) {
        // The DAO's list for the example entity is wrapped by returnNotFoundIfEmpty rather than
        // returned directly.
        return ObjectResponse.returnNotFoundIfEmpty(orderDiscountDao.selectList(orderDiscount));
    }

    @Override
    public List<OrderDiscount> findDiscountByOrderNum(List<String> orderNums, Integer status) {
        // A null or empty list returns at once, without running a query whose IN list has no
        // values.
        if (CollectionUtils.isEmpty(orderNums)) {
            return Collections.emptyList();
        }
        // A null status drops the status condition, so coupons in every status are returned.
        return orderDiscountDao.selectList(Wrappers.lambdaQuery(OrderDiscount.class)
                .in(OrderDiscount::getOrderNum, orderNums)
                .eq(status != null, OrderDiscount::getStatus, status));
    }
}
