/*
 * Integration tests for merchant refunds. A refund of a merchant recharge comes out of the
 * merchant's balance, and a refund of an order payment goes through the pay centre. Rows are
 * inserted with plain SQL, and every code and name carries a tag unique to the instance. Results
 * are read back from park_merchant, merchant_recharge, refund and order_pay. The pay-centre bean
 * records each refund request and replies with an answer a test can set. Because that bean is
 * shared across the context, any test that sets the answer resets it in finally.
 */
package com.ellerix.park.service.merchant.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerix.cloudcenter.api.discount.MerchantRefundService;
import com.ellerix.cloudcenter.domain.refund.RefundQueryDTO;
import com.ellerix.common.domain.Page;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.vo.RefundPageVo;
import com.ellerix.park.rpc.VipTestData;
import com.ellerix.paycenter.api.LocalPayCenterService;
import com.ellerix.paycenter.domain.normalpay.response.RefundResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class MerchantRefundImplTest {

    @Autowired
    private MerchantRefundService merchantRefundService;
    @Autowired
    private LocalPayCenterService payCenter;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * JUnit builds a new instance for each test method, so every test gets its own base-36 clock
     * tag.
     */
    private final String tag = Long.toString(System.nanoTime(), 36);

    /**
     * Returns the long given back by VipTestData.insert, which the tests use as the new row's id.
     */
    private long insert(String sql, Object... args) {
        return VipTestData.insert(jdbc, sql, args);
    }

    private BigDecimal balance(long merchantId) {
        return jdbc.queryForObject("SELECT balance FROM park_merchant WHERE id = ?", BigDecimal.class, merchantId);
    }

    @Test
    void refundOfARechargeTakesItFromTheBalanceOnce() {
        long parkId = insert("INSERT INTO park (park_code, park_name) VALUES (?, '商户车场')", "MR" + tag);
        long merchantId = insert("INSERT INTO park_merchant (park_id, name, balance) VALUES (?, ?, 100)", parkId, "商户" + tag);
        int rechargeId = (int) insert("INSERT INTO merchant_recharge (merchant_id, recharge_price, recharge_type, trade_no, create_time) "
                + "VALUES (?, 50, 1, ?, NOW())", merchantId, "MT" + tag);

        // The 50 recharge caps the refund, so 60 is refused. Refunding 50 with way 1 then
        // succeeds.
        assertEquals("退款金额不能大于充值金额", merchantRefundService.refund(rechargeId, new BigDecimal("60"), 1, "admin", 1).getMsg());
        assertTrue(ObjectResponse.isSuccess(merchantRefundService.refund(rechargeId, new BigDecimal("50"), 1, "admin", 1)));

        // The balance drops once, from 100 to 50. compareTo is used so a scale difference such as
        // 50 against 50.00 does not fail the check.
        assertEquals(0, new BigDecimal("50").compareTo(balance(merchantId)));
        assertEquals(0, new BigDecimal("50").compareTo(merchantRefundService.getMerchantBalance((int) merchantId).getData()));
        // Status 3 is written to both the recharge and the refund row. The refund row is stored as
        // type 2, with the recharge id as its order number and the recharge trade number copied
        // in.
        assertEquals(3, jdbc.queryForObject("SELECT refund_status FROM merchant_recharge WHERE id = ?", Integer.class, rechargeId));
        Map<String, Object> refund = jdbc.queryForMap("SELECT * FROM refund WHERE type = 2 AND order_num = ?", String.valueOf(rechargeId));
        assertEquals(3, refund.get("refund_status"));
        assertEquals(1, refund.get("refund_way"));
        assertEquals("MT" + tag, refund.get("pay_trade_no"));
        // A second refund of the same recharge is refused, whatever the amount.
        assertEquals("订单只能退款一次", merchantRefundService.refund(rechargeId, new BigDecimal("1"), 1, "admin", 1).getMsg());

        RefundQueryDTO query = new RefundQueryDTO();
        query.setPageNo(1L);
        query.setPageSize(10L);
        // Page and total are filtered by the given park list, so only this park's single refund is
        // counted.
        Page<RefundPageVo> page = merchantRefundService.sassPage(new ArrayList<>(Collections.singletonList(parkId)), query);
        assertEquals(1L, page.getTotal());
        assertEquals("商户" + tag, page.getRows().get(0).getMerchantName());
        assertEquals(0, new BigDecimal("50").compareTo(merchantRefundService.totalRefundAmount(
                new ArrayList<>(Collections.singletonList(parkId)), query)));
    }

    @Test
    void offlineRetryOfAPartRefundTakesOnlyThatPartFromTheBalance() {
        long parkId = insert("INSERT INTO park (park_code, park_name) VALUES (?, '商户车场')", "MP" + tag);
        long merchantId = insert("INSERT INTO park_merchant (park_id, name, balance) VALUES (?, ?, 100)", parkId, "商户" + tag);
        int rechargeId = (int) insert("INSERT INTO merchant_recharge (merchant_id, recharge_price, recharge_type, pay_aisle, trade_no, create_time) "
                + "VALUES (?, 50, 2, 1, ?, NOW())", merchantId, "MP" + tag);

        // The online attempt (way 0) fails with code 1002 under the pay centre's default answer.
        // The offline retry then takes just 20, leaving 80 of the 100.
        assertEquals("1002", merchantRefundService.refund(rechargeId, new BigDecimal("20"), 0, "admin", 1).getCode());
        assertTrue(ObjectResponse.isSuccess(merchantRefundService.refund(rechargeId, new BigDecimal("20"), 1, "admin", 1)));

        assertEquals(0, new BigDecimal("80").compareTo(balance(merchantId)));
    }

    @Test
    void refundOfAnOrderPaymentGoesBackThroughThePayCentre() {
        long parkId = insert("INSERT INTO park (park_code, park_name) VALUES (?, '商户车场')", "MO" + tag);
        insert("INSERT INTO order_info (order_num, park_id, plate_num, service_status) VALUES (?, ?, ?, 1)", "MOO" + tag, parkId, "粤M" + tag);
        long payId = insert("INSERT INTO order_pay (trade_no, third_trade_no, order_num, park_id, pay_status, pay_way, pay_aisle, "
                + "paid_price, pay_date) VALUES (?, ?, ?, ?, 2, 2, 1, '10.00', NOW())", "MOT" + tag, "MOX" + tag, "MOO" + tag, parkId);

        // service_status 1 blocks the refund check, and once the status is set to 2 the check
        // passes.
        assertEquals("车辆未离场无法退费", merchantRefundService.checkOrder(payId).getMsg());
        jdbc.update("UPDATE order_info SET service_status = 2 WHERE order_num = ?", "MOO" + tag);
        assertTrue(ObjectResponse.isSuccess(merchantRefundService.checkOrder(payId)));
        // 11 is more than the 10.00 paid, so it is refused.
        assertEquals("退款金额不能超过订单金额", merchantRefundService.refundOrder(payId, new BigDecimal("11"), 0, "admin", 1).getMsg());

        // Under the default answer the call still reports success, but both the refund row and the
        // payment end at status 4.
        assertTrue(ObjectResponse.isSuccess(merchantRefundService.refundOrder(payId, new BigDecimal("3"), 0, "admin", 1)));
        assertEquals(4, jdbc.queryForObject("SELECT refund_status FROM refund WHERE type = 0 AND order_num = ?", Integer.class,
                String.valueOf(payId)), "the pay centre stand-in refuses");
        assertEquals(4, jdbc.queryForObject("SELECT refund_status FROM order_pay WHERE id = ?", Integer.class, payId));

        // A payment whose refund ended at status 4 can be refunded again. With the answer set to
        // status 3, the refund row gets status 3 and the plate from order_info, and the payment
        // records 3 as its refund price.
        RefundResponse accepted = new RefundResponse();
        accepted.setRefundStatus(3);
        payCenter.setRefundAnswer(ObjectResponse.success(accepted));
        try {
            assertTrue(ObjectResponse.isSuccess(merchantRefundService.refundOrder(payId, new BigDecimal("3"), 0, "admin", 1)));
        } finally {
            payCenter.setRefundAnswer(null);
        }
        Map<String, Object> refund = jdbc.queryForMap("SELECT * FROM refund WHERE type = 0 AND order_num = ?", String.valueOf(payId));
        assertEquals(3, refund.get("refund_status"));
        assertEquals("粤M" + tag, refund.get("plate_num"));
        Map<String, Object> pay = jdbc.queryForMap("SELECT refund_status, refund_price FROM order_pay WHERE id = ?", payId);
        assertEquals(3, pay.get("refund_status"));
        assertEquals(0, new BigDecimal("3").compareTo((BigDecimal) pay.get("refund_price")));
        // The request carries the amount in hundredths, so 3 becomes "300".
        assertEquals("300", payCenter.getRefundRequests().get(payCenter.getRefundRequests().size() - 1).getPrice());
    }
}
