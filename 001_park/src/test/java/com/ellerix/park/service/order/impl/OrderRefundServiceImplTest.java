/*
 * Spring Boot integration tests for OrderRefundService against LocalPayCenterService. That
 * service's refund answer can be set per call, and it keeps every refund request it receives. Each
 * test seeds a park, an exited order, its car info and a paid order_pay row of 10.00 with a chosen
 * pay way, all tagged with a per-instance suffix. The tests then check the refund response, the
 * request sent to the pay centre, and the refund prices and order_refund rows written.
 */
package com.ellerix.park.service.order.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerix.cloudcenter.api.order.OrderRefundService;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.order.domain.dto.OrderRefundDTO;
import com.ellerix.park.domain.request.OrderRefundParam;
import com.ellerix.park.domain.request.RefundParam;
import com.ellerix.park.rpc.VipTestData;
import com.ellerix.paycenter.api.LocalPayCenterService;
import com.ellerix.paycenter.domain.normalpay.request.RefundRequest;
import com.ellerix.paycenter.domain.normalpay.response.RefundResponse;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class OrderRefundServiceImplTest {

    @Autowired
    private OrderRefundService orderRefundService;
    @Autowired
    private LocalPayCenterService payCenter;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * A base-36 nanosecond stamp that makes every code, order number and trade number from this
     * instance distinct.
     */
    private final String tag = Long.toString(System.nanoTime(), 36);

    private String paidOrder(String code, int payWay) {
        // The park code and plate carry the tag. The order has been exited (status 2) for one
        // hour.
        long parkId = VipTestData.insert(jdbc, "INSERT INTO park (park_code, park_name) VALUES (?, ?)", code + tag, "车场" + code);
        String orderNum = code + "O" + tag;
        jdbc.update("INSERT INTO order_info (order_num, park_id, plate_num, type, enter_time, exit_time, service_status) "
                + "VALUES (?, ?, ?, 1, 1700000000, 1700003600, 2)", orderNum, parkId, "粤R" + tag);
        jdbc.update("INSERT INTO order_car_info (order_num, plate_color) VALUES (?, '蓝')", orderNum);
        // Trade numbers are code+T+tag and code+X+tag, so the request sent for the order can be
        // checked against them. The pay_way decides whether the order counts as paid in cash.
        jdbc.update("INSERT INTO order_pay (trade_no, third_trade_no, order_num, park_id, pay_status, pay_way, paid_price) "
                + "VALUES (?, ?, ?, ?, 2, ?, '10.00')", code + "T" + tag, code + "X" + tag, orderNum, parkId, payWay);
        return orderNum;
    }

    private OrderRefundParam param(String orderNum, String price) {
        OrderRefundParam param = new OrderRefundParam();
        param.setOrderNum(orderNum);
        param.setRefundPrice(new BigDecimal(price));
        param.setReason("多收");
        param.setUserName("admin");
        return param;
    }

    @Test
    void orderRefundAsksThePayCentreAndRecordsEachAttempt() {
        String orderNum = paidOrder("RF", 2);

        // No answer is set, so the pay centre does not accept the refund. The call still reports
        // success, the refund row is saved with status 4 and the failure message, and order_pay
        // gets no refund price.
        assertTrue(ObjectResponse.isSuccess(orderRefundService.orderRefund(param(orderNum, "4"))));
        Map<String, Object> refused = jdbc.queryForMap("SELECT * FROM order_refund WHERE order_num = ?", orderNum);
        assertEquals(4, refused.get("refund_status"));
        assertEquals("支付中心未接入, 退款未受理", refused.get("refund_fail_msg"));
        assertEquals("蓝", refused.get("plate_color"));
        assertNull(jdbc.queryForObject("SELECT refund_price FROM order_pay WHERE order_num = ?", BigDecimal.class, orderNum));

        RefundResponse accepted = new RefundResponse();
        accepted.setRefundStatus(3);
        payCenter.setRefundAnswer(ObjectResponse.success(accepted));
        try {
            assertTrue(ObjectResponse.isSuccess(orderRefundService.orderRefund(param(orderNum, "4"))));
        } finally {
            // Clears the answer so that later tests see the pay centre's default behaviour again.
            payCenter.setRefundAnswer(null);
        }
        RefundRequest sent = payCenter.getRefundRequests().get(payCenter.getRefundRequests().size() - 1);
        assertEquals("RFT" + tag, sent.getTradeNo());
        assertEquals("RFX" + tag, sent.getOutTradeNo());
        // A refund of 4 is sent as "400", that is the amount times 100.
        assertEquals("400", sent.getPrice());
        assertEquals(0, new BigDecimal("4").compareTo(jdbc.queryForObject("SELECT refund_price FROM order_pay WHERE order_num = ?",
                BigDecimal.class, orderNum)));
        assertEquals(0, new BigDecimal("4").compareTo(jdbc.queryForObject("SELECT refund_price FROM order_info WHERE order_num = ?",
                BigDecimal.class, orderNum)));
        // Only the accepted attempt has status 3. Its trace number starts with the code, the tag
        // and R.
        String traceNo = jdbc.queryForObject("SELECT trace_no FROM order_refund WHERE order_num = ? AND refund_status = 3", String.class, orderNum);
        assertTrue(traceNo.startsWith("RF" + tag + "R"));

        Map<String, Object> list = orderRefundService.getOrderRefundList(new RefundParam(), Collections.emptyList()).getData();
        @SuppressWarnings("unchecked")
        List<OrderRefundDTO> rows = (List<OrderRefundDTO>) list.get("orderRefunds");
        assertEquals(orderNum, rows.get(0).getOrderNum());
        assertEquals("车场RF", rows.get(0).getParkName());
        // Both attempts were recorded, so the total is at least 2.
        assertTrue((Long) list.get("total") >= 2);
    }

    @Test
    void anAcceptedRefundCountsWhenItsRowCannotBeSaved() {
        String orderNum = paidOrder("RS", 2);
        // Removing the car info takes away the source of plate_color for the refund row. The
        // refund is still expected to be accepted and to set order_pay's refund price.
        jdbc.update("DELETE FROM order_car_info WHERE order_num = ?", orderNum);
        RefundResponse accepted = new RefundResponse();
        accepted.setRefundStatus(3);
        payCenter.setRefundAnswer(ObjectResponse.success(accepted));
        try {
            assertTrue(ObjectResponse.isSuccess(orderRefundService.orderRefund(param(orderNum, "4"))));
        } finally {
            payCenter.setRefundAnswer(null);
        }
        assertEquals(0, new BigDecimal("4").compareTo(jdbc.queryForObject("SELECT refund_price FROM order_pay WHERE order_num = ?",
                BigDecimal.class, orderNum)));
    }

    @Test
    void orderRefundRefusesCashOverRefundsAndUnknownOrders() {
        // pay_way 1 is refused with the cash message.
        String cash = paidOrder("RC", 1);
        assertEquals("含有现金支付暂不支持退款！", orderRefundService.orderRefund(param(cash, "1")).getMsg());
        String online = paidOrder("RO", 2);
        // 10.01 is more than the 10.00 paid, and 0 is not above zero.
        assertEquals("订单剩余可退款金额不足", orderRefundService.orderRefund(param(online, "10.01")).getMsg());
        assertEquals("退款金额必须大于0", orderRefundService.orderRefund(param(online, "0")).getMsg());
        assertEquals("400", orderRefundService.orderRefund(param("none" + tag, "1")).getCode());
        // None of the refused calls may leave an order_refund row.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM order_refund WHERE order_num IN (?, ?)", Integer.class, cash, online));
    }
}
