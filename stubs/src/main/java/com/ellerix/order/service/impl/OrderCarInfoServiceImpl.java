package com.ellerix.order.service.impl;

import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.order.dao.OrderCarInfoDao;
import com.ellerix.order.domain.entity.OrderCarInfo;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the order service's order car details service, over this service's order_car_info
 * table.
 */
@Service
public class OrderCarInfoServiceImpl extends BaseServiceImpl<OrderCarInfoDao, OrderCarInfo> {

    public OrderCarInfo getByOrderNum(String orderNum) {
        return baseMapper.selectByOrderNum(orderNum);
    }
}
