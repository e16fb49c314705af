/*
 * Sends a prepayment to a PNC park. send loads the payment record by serviceId, then its order by
 * order number, and sends the order's local number, the paid amount and the pay time under the 预缴费
 * service name. A missing payment or order returns 410 with a default text, and a null message ID
 * returns 3003.
 */
package com.ellerix.park.service.down.pnc.impl;

import com.ellerix.basics.constants.TextConstant;
import com.ellerix.cloudcenter.api.DownSendService;
import com.ellerix.cloudcenter.domain.enumeration.DownServiceEnum;
import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.order.dao.OrderInfoDao;
import com.ellerix.order.dao.OrderPayDao;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderPay;
import com.ellerix.park.service.handle.PncDownHandle;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 端网云车场预缴费下发：serviceId为支付记录(order_pay)ID，车场据此抬闸
 */
@Service("prepayServiceImpl")
public class PrepayServiceImpl implements DownSendService {

    private static final Logger log = LoggerFactory.getLogger(PrepayServiceImpl.class);

    @Resource
    private PncDownHandle downHandle;
    @Resource
    private OrderPayDao orderPayDao;
    @Resource
    private OrderInfoDao orderInfoDao;

    @Override
    public ObjectResponse<Void> send(SendRequest sendRequest) {
        // serviceId is the order_pay ID here, not an order ID.
        OrderPay orderPay = orderPayDao.selectById(sendRequest.getServiceId());
        if (orderPay == null) {
            return ObjectResponse.failed("410", TextConstant.getDefaultMessage("2", "支付记录不存在"));
        }
        // The payment is linked to its order only through the order number.
        OrderInfo orderInfo = orderInfoDao.selectByOrderNum(orderPay.getOrderNum());
        if (orderInfo == null) {
            return ObjectResponse.failed("410", TextConstant.getDefaultMessage("2", "订单不存在"));
        }
        Map<String, Object> bizContent = new HashMap<>();
        // orderId carries the order's local number rather than the order number held on the
        // payment.
        bizContent.put("orderId", orderInfo.getLocalOrderNum());
        bizContent.put("paidPrice", orderPay.getPaidPrice());
        bizContent.put("payTime", orderPay.getPayTime());
        String messageId = downHandle.signAndSend(sendRequest.getParkId(), DownServiceEnum.预缴费.getServiceName(), bizContent);
        log.info("[预缴费下发] parkId[{}], orderId[{}], messageId[{}]", sendRequest.getParkId(), orderInfo.getLocalOrderNum(), messageId);
        // Success only means the message was signed and sent; no reply from the park is awaited.
        return messageId == null ? ObjectResponse.failed("3003") : ObjectResponse.success();
    }
}
