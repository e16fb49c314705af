/*
 * Handles a car video upload report by finding the order number cached under the request's apply
 * message id, then storing the video path on that order's unpaid-order record. If no order number
 * is cached, the upload is only logged. If the unpaid record does not exist yet, the request is
 * cached in Redis under the order number instead. Every path returns a success response with an
 * empty body.
 */
package com.ellerix.park.service.report.mor.impl;

import com.ellerix.cloudcenter.domain.request.mor.CarVideoUploadRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.order.domain.entity.OrderNotpay;
import com.ellerix.order.service.OrderNotpayService;
import com.ellerix.park.service.AbstractService;
import com.ellerix.park.service.report.CallService;
import com.ellerix.third.utils.RedisUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MorCarVideoUploadServiceImpl
        extends AbstractService
        implements CallService<CarVideoUploadRequest, Void> {

    private static final Logger log = LoggerFactory.getLogger(MorCarVideoUploadServiceImpl.class);

    @Autowired
    private RedisUtils redisUtils;

    @Autowired
    private OrderNotpayService orderNotpayService;

    @Override
    public P2cBaseResponse<Void> execute(TokenDeviceVo deviceInfo, P2cBaseRequest<CarVideoUploadRequest> baseRequest) {
        CarVideoUploadRequest carVideoUploadRequest = baseRequest.getBizContent();
        verifyParams(carVideoUploadRequest);
        String applyMessageId = carVideoUploadRequest.getApplyMessageId();
        // This key prefix must match whatever writes the message-id-to-order mapping, or every
        // upload lands in the null branch below.
        String orderNum =  redisUtils.get("mor:applyVideo:msgId:" + applyMessageId, String.class);
        if (orderNum == null) {
            log.warn("未找到视频关联的订单, [{}]", carVideoUploadRequest);
            // Success is still returned although nothing is stored.
            return P2cBaseResponse.success(baseRequest, null);
        }
        OrderNotpay orderNotpay = orderNotpayService.getOrderNotpayByOrderNum(orderNum);
        // The cache expiry passed below is 60 * 10 + 30 = 630, in whatever unit RedisUtils.set
        // takes.
        if (orderNotpay == null) {
            // unpaid order not created yet: keep the upload in cache for later pickup
            redisUtils.set("mor:applyVideo:resp:" + orderNum, carVideoUploadRequest, 60 * 10 + 30L);
            return P2cBaseResponse.success(baseRequest, null);
        }
        // A fresh entity with only the id and video path set is used, rather than the loaded
        // record, so the update carries just the new evidence video.
        OrderNotpay update = new OrderNotpay();
        update.setId(orderNotpay.getId());
        update.setEvidenceVideo(carVideoUploadRequest.getVideoPath());
        orderNotpayService.updateById(update);
        return P2cBaseResponse.success(baseRequest, null);
    }
}
