/*
 * Decides whether ETC payment may go ahead for an order, answering through etcPay (1 allows, 0
 * denies). The order id from bizContent is looked up first by local order number, then by order
 * number. An order found by neither is allowed. For a found order, two Redis keys built from its
 * order number are read as payment locks, and either being set denies ETC payment.
 */
package com.ellerix.park.service.report.pnc.impl;

import com.ellerix.cloudcenter.domain.request.pnc.DataCenterBaseRequest;
import com.ellerix.cloudcenter.domain.request.pnc.EtcPermissionRequest;
import com.ellerix.cloudcenter.domain.response.pnc.EtcPermissionResponse;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.order.dao.OrderInfoDao;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.park.service.AbstractService;
import com.ellerix.park.service.report.pnc.ReportService;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * @Description 端云网
 */
@Slf4j
@Service
public class EtcPermissionServiceImpl extends AbstractService implements ReportService {

    @Autowired
    private OrderInfoDao orderInfoDao;

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Override
    public ObjectResponse<EtcPermissionResponse> report(DataCenterBaseRequest dataCenterBaseRequest, Long parkId) {
        EtcPermissionRequest etcPermissionRequest = JsonUtils.convert2bean(dataCenterBaseRequest.getBizContent(), EtcPermissionRequest.class);
        verifyParams(etcPermissionRequest);
        EtcPermissionResponse etcPermissionResponse = new EtcPermissionResponse();
        // 查询该订单是否在其他设备上在支付
        OrderInfo query = new OrderInfo();
        query.setLocalOrderNum(etcPermissionRequest.getOrderId());
        // The local-order-number lookup, taking the latest entry, comes first. The order-number
        // lookup only runs when it returns nothing.
        OrderInfo orderInfo = orderInfoDao.selectLimitOneOrderByEnterDesc(query);
        if (Objects.isNull(orderInfo)) {
            orderInfo = orderInfoDao.selectByOrderNum(etcPermissionRequest.getOrderId());
            if (orderInfo == null) {
                // When neither lookup finds an order, there is no lock to consult, so ETC payment
                // is permitted straight away.
                etcPermissionResponse.setEtcPay(1);
                return ObjectResponse.success(etcPermissionResponse);
            }
        }
        // The first key concatenates park code and order number with no separator. For example,
        // park code P1 and order number O9 give "PAY_LOCK_P1O9". The second key uses only the
        // order number.
        String lock1 = redisTemplate.opsForValue().get("PAY_LOCK_" + dataCenterBaseRequest.getParkCode() + orderInfo.getOrderNum());
        String lock2 = redisTemplate.opsForValue().get("lock:pay:after:" + orderInfo.getOrderNum());
        log.info("[etc支付获取支付锁 orderNum {} lock {} {}]", orderInfo.getOrderNum(), lock1, lock2);
        // Only presence matters. A non-blank value under either key sets etcPay to 0, while both
        // absent or blank sets it to 1.
        if (StringUtils.isNotBlank(lock1) || StringUtils.isNotBlank(lock2)) {
            log.info("[etc支付权限有其他支付渠道在支付该订单 orderNum {} lock {} {}]", orderInfo.getOrderNum(), lock1, lock2);
            etcPermissionResponse.setEtcPay(0);
        } else {
            etcPermissionResponse.setEtcPay(1);
        }
        return ObjectResponse.success(etcPermissionResponse);
    }
}
