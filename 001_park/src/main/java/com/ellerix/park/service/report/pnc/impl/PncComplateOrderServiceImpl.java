/*
 * Records a parking session that the park settled locally. It finds the cloud order by park id and
 * the park's local order id, or creates one with a generated order number and the entry fields. It
 * then overwrites the exit, car type and amount fields and updates or inserts the row. The reply
 * maps the local orderId to the cloud orderNum.
 */
package com.ellerix.park.service.report.pnc.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.cloudcenter.api.order.ComplateOrderService;
import com.ellerix.cloudcenter.domain.request.ComplateOrderRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.CodeTools;
import com.ellerix.order.dao.OrderInfoDao;
import com.ellerix.order.domain.entity.OrderInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 端网云完整订单：车场本地已结算的一次停车，云端没有入场订单时补建，再写入离场与金额
 */
@Service
public class PncComplateOrderServiceImpl implements ComplateOrderService {
    private static final Logger log = LoggerFactory.getLogger(PncComplateOrderServiceImpl.class);

    @Autowired
    private OrderInfoDao orderInfoDao;

    @Override
    public ObjectResponse complateOrder(ComplateOrderRequest request) {
        // Orders are matched on park id plus local order number, and selectLimitOne yields at most
        // one row even if several match.
        OrderInfo orderInfo = orderInfoDao.selectLimitOne(Wrappers.<OrderInfo>lambdaQuery()
                .eq(OrderInfo::getParkId, request.getParkId())
                .eq(OrderInfo::getLocalOrderNum, request.getOrderId()));
        boolean exists = orderInfo != null;
        if (!exists) {
            orderInfo = new OrderInfo();
            // Only a new order gets these entry-side fields and creation time; an existing order
            // keeps the plate and entry data it already has.
            orderInfo.setOrderNum(CodeTools.GenerateOrderNum());
            orderInfo.setLocalOrderNum(request.getOrderId());
            orderInfo.setParkId(request.getParkId());
            orderInfo.setPlateNum(request.getPlateNum());
            orderInfo.setEnterTime(request.getEnterTime());
            orderInfo.setEnterChannelId(request.getEnterChannelId());
            orderInfo.setCreateTime(new Date());
        }
        // These fields are overwritten on every call, so a repeated report for the same orderId
        // replaces the earlier exit and amount values.
        orderInfo.setType(request.getType());
        orderInfo.setCarType(request.getCarType());
        orderInfo.setExitTime(request.getExitTime());
        orderInfo.setExitChannelId(request.getExitChannelId());
        orderInfo.setTotalPrice(request.getTotalAmount());
        orderInfo.setPaidPrice(request.getPaidAmount());
        orderInfo.setDiscountPrice(request.getDiscountAmount());
        orderInfo.setServiceStatus(3);
        // exists picks update or insert, and the orderNum returned below is either the stored one
        // or the one generated above.
        if (exists) {
            orderInfoDao.updateById(orderInfo);
        } else {
            orderInfoDao.insert(orderInfo);
        }
        log.info("[端网云完整订单] parkId[{}], orderId[{}], orderNum[{}], 补建入场[{}]", request.getParkId(),
                request.getOrderId(), orderInfo.getOrderNum(), !exists);
        Map<String, String> data = new HashMap<>();
        data.put("orderId", request.getOrderId());
        data.put("orderNum", orderInfo.getOrderNum());
        return ObjectResponse.success(data);
    }
}
