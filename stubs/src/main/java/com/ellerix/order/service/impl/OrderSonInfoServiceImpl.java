package com.ellerix.order.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.order.dao.OrderSonInfoDao;
import com.ellerix.order.domain.entity.OrderSonInfo;
import org.springframework.stereotype.Service;

import java.util.List;

/**
 * Stand-in for the order service's sub-order service, over this service's order_son_info table.
 */
@Service
public class OrderSonInfoServiceImpl extends BaseServiceImpl<OrderSonInfoDao, OrderSonInfo> {

    public List<OrderSonInfo> list(OrderSonInfo example) {
        return list(Wrappers.query(example));
    }

    public List<OrderSonInfo> getInfosByOrderNum(Long parkId, String orderNum) {
        return list(Wrappers.lambdaQuery(OrderSonInfo.class)
                .eq(OrderSonInfo::getParkId, parkId)
                .eq(OrderSonInfo::getOrderNum, orderNum));
    }

    public boolean updateServiceStatusByOrderNums(List<String> orderNums, Integer serviceStatus) {
        return update(Wrappers.lambdaUpdate(OrderSonInfo.class)
                .set(OrderSonInfo::getServiceStatus, serviceStatus)
                .in(OrderSonInfo::getOrderNum, orderNums)
                .eq(OrderSonInfo::getServiceStatus, 1));
    }
}
