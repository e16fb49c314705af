/*
 * Sends a prepayment to a park's cameras, built from a payment record and its order. Only one-off
 * sends are offered here. Replies pass to the down handle under the prepay command type.
 */
package com.ellerix.park.service.down.p2c.impl;

import com.ellerix.basics.constants.TextConstant;
import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.cloudcenter.domain.request.p2c.PrepaySyncRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.order.dao.OrderInfoDao;
import com.ellerix.order.dao.OrderPayDao;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderPay;
import com.ellerix.park.service.down.p2c.DownService;
import com.ellerix.park.service.down.p2c.ResponseService;
import com.ellerix.park.service.down.p2c.SendMsgServiceImpl;
import com.ellerix.park.service.handle.P2cDownHandle;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 预缴费下发：serviceId为支付记录(order_pay)ID，同步给车场相机
 */
@Service("p2cPrepayServiceImpl")
public class PrepayServiceImpl implements ResponseService<String>, DownService<PrepaySyncRequest, Void> {

    @Autowired
    private P2cDownHandle p2cDownHandle;
    @Autowired
    private SendMsgServiceImpl sendMsgService;
    @Autowired
    private OrderPayDao orderPayDao;
    @Autowired
    private OrderInfoDao orderInfoDao;

    @Override
    public ObjectResponse<Void> send(SendRequest sendRequest, String parkCode) {
        // serviceId is a payment record id, and a missing record fails without sending.
        OrderPay orderPay = orderPayDao.selectById(sendRequest.getServiceId());
        if (orderPay == null) {
            return ObjectResponse.failed("410", TextConstant.getDefaultMessage("1", "支付记录不存在"));
        }
        // A missing order does not stop the send. The plate number is then null, while the order
        // number, paid amount and pay time still come from the payment record.
        OrderInfo orderInfo = orderInfoDao.selectByOrderNum(orderPay.getOrderNum());
        PrepaySyncRequest request = new PrepaySyncRequest();
        request.setOrderNum(orderPay.getOrderNum());
        request.setPlateNum(orderInfo == null ? null : orderInfo.getPlateNum());
        request.setPaidPrice(orderPay.getPaidPrice());
        request.setPayTime(orderPay.getPayTime());
        // Goes to every camera in the park through the shared send service, whose response is
        // returned unchanged.
        return sendMsgService.send2Park(sendRequest, parkCode, request);
    }

    @Override
    public void dealResponse(P2cBaseResponse<String> p2cBaseResponse, Long parkId, String parkCode, String sn) {
        p2cDownHandle.dealResponse(p2cBaseResponse, parkId, P2cDownCmdEnum.预缴费.getCmdType());
    }
}
