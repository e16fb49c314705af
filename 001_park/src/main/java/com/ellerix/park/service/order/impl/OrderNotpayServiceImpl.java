/*
 * Keeps arrears records keyed by order number. addOrderNotpay saves a new record as unpaid (1).
 * queryNotPayFee finds a plate's unpaid records in a park through its orders, and
 * updatePaidByOrderNums marks records paid (2). The other methods look up or delete records by
 * order number, which is the only link between arrears and orders.
 */
package com.ellerix.park.service.order.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.cloudcenter.domain.vo.NotPayDetailVo;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.order.dao.OrderInfoDao;
import com.ellerix.order.dao.OrderNotpayDao;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderNotpay;
import com.ellerix.order.service.OrderNotpayService;
import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Arrears of orders that left without paying in full (order_notpay): status 1 unpaid, 2 paid.
 */
@Service
public class OrderNotpayServiceImpl extends BaseServiceImpl<OrderNotpayDao, OrderNotpay> implements OrderNotpayService {

    @Autowired
    private OrderInfoDao orderInfoDao;

    @Override
    public OrderNotpay getOrderNotpayByOrderNum(String orderNum) {
        // Returns a single record even when the order number has several.
        return baseMapper.selectLimitOne(Wrappers.lambdaQuery(OrderNotpay.class).eq(OrderNotpay::getOrderNum, orderNum));
    }

    @Override
    public List<OrderNotpay> getListByOrderNums(List<String> orderNums) {
        // A null or empty list returns at once, without an IN query over no values.
        if (CollectionUtils.isEmpty(orderNums)) {
            return Collections.emptyList();
        }
        return list(Wrappers.lambdaQuery(OrderNotpay.class).in(OrderNotpay::getOrderNum, orderNums));
    }

    /**
     * Unpaid arrears of the plate's orders in the park.
     */
    @Override
    public List<OrderNotpay> queryNotPayFee(Long parkId, String plateNum, Integer exType, ParkConfig parkConfig) {
        // Works in two steps: first the order numbers of every order the plate has in the park,
        // then the arrears among them. exType and parkConfig are not read.
        List<String> orderNums = orderInfoDao.selectList(Wrappers.lambdaQuery(OrderInfo.class)
                        .select(OrderInfo::getOrderNum)
                        .eq(OrderInfo::getParkId, parkId)
                        .eq(OrderInfo::getPlateNum, plateNum))
                .stream().map(OrderInfo::getOrderNum).collect(Collectors.toList());
        // No orders means no arrears, and this also avoids an IN over an empty list.
        if (orderNums.isEmpty()) {
            return Collections.emptyList();
        }
        // The park id is checked again on the arrears rows, and only status 1 (unpaid) rows are
        // kept.
        return list(Wrappers.lambdaQuery(OrderNotpay.class)
                .eq(OrderNotpay::getParkId, parkId)
                .in(OrderNotpay::getOrderNum, orderNums)
                .eq(OrderNotpay::getStatus, 1));
    }

    @Override
    public void updatePaidByOrderNums(List<NotPayDetailVo> notPayDetails, String channelId, String accountName) {
        if (CollectionUtils.isEmpty(notPayDetails)) {
            return;
        }
        // Every record of the listed order numbers becomes status 2, whatever its current status;
        // channelId and accountName are not written.
        update(Wrappers.lambdaUpdate(OrderNotpay.class)
                .set(OrderNotpay::getStatus, 2)
                .in(OrderNotpay::getOrderNum, notPayDetails.stream().map(NotPayDetailVo::getOrderNum).collect(Collectors.toList())));
    }

    @Override
    public void deleteByOrderNum(String orderNum) {
        // Removes every arrears row of the order, not just the first.
        remove(Wrappers.lambdaQuery(OrderNotpay.class).eq(OrderNotpay::getOrderNum, orderNum));
    }

    @Override
    public void addOrderNotpay(OrderNotpay orderNotpay) {
        // The status is forced to 1, so a new record always starts unpaid whatever the caller set.
        orderNotpay.setStatus(1);
        save(orderNotpay);
    }
}
