package com.ellerix.order.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.order.dao.OrderSonInfoDao;
import com.ellerix.order.domain.entity.OrderSonInfo;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Stand-in for the order service's sub-order service: the region sub-orders of an order, over its DAO.
 */
@Service
public class OrderSonInfoServiceImpl extends BaseServiceImpl<OrderSonInfoDao, OrderSonInfo> {

    public List<OrderSonInfo> list(OrderSonInfo example) {
        return list(Wrappers.query(example));
    }

    public List<OrderSonInfo> getInfosByOrderNum(Long parkId, String orderNum) {
        return baseMapper.selectList(Wrappers.<OrderSonInfo>lambdaQuery()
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
