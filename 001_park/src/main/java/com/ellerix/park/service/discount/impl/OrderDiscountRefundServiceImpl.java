/*
 * Spring service that serves OrderDiscountRefundService on top of BaseServiceImpl. Each by-id
 * method maps onto the inherited getById, save, updateById or removeById call. A lookup by
 * discount number is added, built with a MyBatis-Plus lambda query.
 */
package com.ellerix.park.service.discount.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.cloudcenter.domain.discount.OrderDiscountRefund;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.order.dao.OrderDiscountRefundMapper;
import com.ellerix.park.service.discount.OrderDiscountRefundService;

import org.springframework.stereotype.Service;

@Service
public class OrderDiscountRefundServiceImpl extends BaseServiceImpl<OrderDiscountRefundMapper, OrderDiscountRefund> implements OrderDiscountRefundService {

    @Override
    public OrderDiscountRefund getOrderDiscountRefundById(Long id) {
        return getById(id);
    }

    @Override
    public OrderDiscountRefund getOrderDiscountRefundByNo(String discountNo) {
        // The appended "limit 1" keeps the read to one row when several refunds share a number. No
        // order is set, so which one comes back is up to the database.
        return this.getOne(Wrappers.lambdaQuery(OrderDiscountRefund.class)
                .eq(OrderDiscountRefund::getDiscountNo,discountNo)
                .last("limit 1"));
    }

    @Override
    public Boolean addOrderDiscountRefund(OrderDiscountRefund entity) {
        return save(entity);
    }

    @Override
    public Boolean modifyOrderDiscountRefund(OrderDiscountRefund entity) {
        return updateById(entity);
    }

    @Override
    public Boolean removeOrderDiscountRefundById(Long id) {
        return removeById(id);
    }
}
