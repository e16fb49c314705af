package com.ellerix.order.service.impl;

import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.order.dao.OrderBackDao;
import com.ellerix.order.domain.entity.OrderBack;
import org.springframework.stereotype.Service;

import java.util.Date;

/**
 * Stand-in for the order service's turn-back record service, over this service's order_back table.
 */
@Service
public class OrderBackServiceImpl extends BaseServiceImpl<OrderBackDao, OrderBack> {

    public boolean addOrderBack(OrderBack orderBack) {
        if (orderBack.getCreateTime() == null) {
            orderBack.setCreateTime(new Date());
        }
        return save(orderBack);
    }
}
