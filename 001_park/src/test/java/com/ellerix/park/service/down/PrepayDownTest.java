/*
 * Tests the prepayment downlink sent through the shared send service for two kinds of park. For
 * park type 1 the payment reaches the camera on a channel; for type 2 it is published on the
 * park's PNC topic. Both build an order and a paid order_pay row with SQL, send it by its id, and
 * check the fields that arrive. Both also check that an unknown payment id returns code 410 with a
 * not-found message.
 */
package com.ellerix.park.service.down;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ellerix.cloudcenter.api.DownSendService;
import com.ellerix.cloudcenter.domain.enumeration.DownServiceEnum;
import com.ellerix.cloudcenter.domain.request.pnc.DataCenterBaseRequest;
import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.rpc.VipTestData;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

class PrepayDownTest extends DownTestBase {

    @Autowired
    @Qualifier("downSendServiceImpl")
    private DownSendService downSendService;

    /**
     * Inserts the order and its payment, then returns the order_pay id that the send request uses
     * as serviceId. The plate is 粤P plus the last five characters of the order number, so each run
     * has its own plate. pay_time is stored in seconds.
     */
    private long orderPay(Park park, String orderNum) {
        jdbcTemplate.update("INSERT INTO order_info (order_num, local_order_num, park_id, plate_num) VALUES (?, ?, ?, ?)",
                orderNum, "L-" + orderNum, park.getId(), "粤P" + orderNum.substring(orderNum.length() - 5));
        return VipTestData.insert(jdbcTemplate, "INSERT INTO order_pay (trade_no, order_num, park_id, pay_status, paid_price, pay_time) "
                + "VALUES (?, ?, ?, 2, '6.50', 1700000000)", "T" + orderNum, orderNum, park.getId());
    }

    private ObjectResponse<?> prepay(Park park, Long orderPayId) {
        SendRequest request = new SendRequest();
        request.setParkId(park.getId());
        // Prepayment uses DownServiceEnum for its service type, where the other send tests use
        // P2cDownCmdEnum.
        request.setServiceType(DownServiceEnum.预缴费.getServiceType());
        request.setServiceId(orderPayId);
        return downSendService.send(request);
    }

    @Test
    void aCameraParkGetsThePaymentOnItsCameras() throws Exception {
        Park park = park("PP", 1);
        String sn = camera(park, channel(park, "P1", 2));
        String orderNum = "OP" + System.nanoTime();

        assertEquals("200", prepay(park, orderPay(park, orderNum)).getCode());

        JSONObject sent = awaitIot(sn, "prepay", 1);
        assertEquals(orderNum, sent.getString("orderNum"));
        assertEquals("粤P" + orderNum.substring(orderNum.length() - 5), sent.getString("plateNum"));
        assertEquals("6.50", sent.getString("paidPrice"));
        // The camera payload carries payTime in milliseconds, so 1700000000 becomes 1700000000000.
        assertEquals("1700000000000", sent.getString("payTime"));

        // An id of -1 matches no payment row.
        ObjectResponse<?> unknown = prepay(park, -1L);
        assertEquals("410", unknown.getCode());
        assertTrue(unknown.getMsg().contains("支付记录不存在"));
    }

    @Test
    void aPncParkGetsThePaymentOverMqtt() throws Exception {
        Park park = park("PQ", 2);
        BlockingQueue<String> pnc = subscribe("park/pub/" + park.getParkCode() + "/");
        String orderNum = "OQ" + System.nanoTime();

        assertEquals("200", prepay(park, orderPay(park, orderNum)).getCode());

        DataCenterBaseRequest message = JSON.parseObject(pnc.poll(5, TimeUnit.SECONDS), DataCenterBaseRequest.class);
        assertEquals("prepay", message.getServiceName());
        JSONObject biz = (JSONObject) message.getBizContent();
        // The PNC receives the local order number, L- plus the order number, as orderId, and
        // payTime stays in seconds.
        assertEquals("L-" + orderNum, biz.getString("orderId"));
        assertEquals("6.50", biz.getString("paidPrice"));
        assertEquals(1700000000L, biz.getLongValue("payTime"));

        ObjectResponse<?> unknown = prepay(park, -1L);
        assertEquals("410", unknown.getCode());
        assertTrue(unknown.getMsg().contains("支付记录不存在"));
    }
}
