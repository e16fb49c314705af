/*
 * Integration tests for order payment. Each test seeds park, park_config, order and payment rows
 * directly with JdbcTemplate through VipTestData.insert, calls OrderPayService or its
 * implementation, and reads the outcome back with SQL, Redis or RabbitMQ. A base-36 tag from
 * System.nanoTime is appended to every code, so queries do not match rows from other runs. now, in
 * epoch seconds, stamps pay and enter times. One test runs twenty parallel iterations to check
 * that the merchant place count stays exact under concurrent updates.
 */
package com.ellerix.park.service.order.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.ellerix.cloudcenter.api.order.OrderPayService;
import com.ellerix.cloudcenter.domain.response.OrderPayDto;
import com.ellerix.cloudcenter.domain.pay.PayTo;
import com.ellerix.cloudcenter.domain.request.FlowRequest;
import com.ellerix.cloudcenter.domain.request.InvoiceRequest;
import com.ellerix.cloudcenter.domain.response.InvoiceResponse;
import com.ellerix.cloudcenter.domain.response.PayWayCountDto;
import com.ellerix.cloudcenter.domain.vo.NotPayDetailVo;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.order.dao.OrderDiscountDao;
import com.ellerix.order.domain.entity.OrderDiscount;
import com.ellerix.order.domain.entity.OrderPay;
import com.ellerix.park.rpc.VipTestData;
import com.ellerix.park.service.park.ParkMerchantService;
import com.ellerix.third.utils.RedisUtils;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Needs the full context with database, Redis and RabbitMQ. Nothing is rolled back, so the tag
 * alone keeps tests apart.
 */
@SpringBootTest
class OrderPayServiceImplTest {

    @Autowired
    private OrderPayService orderPayService;
    /**
     * Used for the list-based useDiscount overload and for addDiscountSpaceNum.
     */
    @Autowired
    private OrderPayServiceImpl orderPayServiceImpl;
    @Autowired
    private OrderDiscountDao orderDiscountDao;
    @Autowired
    private ParkMerchantService parkMerchantService;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private StringRedisTemplate redis;
    @Autowired
    private AmqpAdmin amqpAdmin;
    @Autowired
    private RabbitTemplate rabbitTemplate;

    /**
     * Built once per test instance and appended to park codes, order numbers and trade numbers.
     */
    private final String tag = Long.toString(System.nanoTime(), 36);
    /**
     * Epoch seconds, the unit pay_time and enter_time are stored in.
     */
    private final long now = System.currentTimeMillis() / 1000;

    /**
     * Returns the generated id; callers use it as the park, merchant or template id.
     */
    private long insert(String sql, Object... args) {
        return VipTestData.insert(jdbc, sql, args);
    }

    /**
     * Inserts park code+tag with a config row holding the given mode, isfree_afterpay 20 and
     * is_invoice 1. Services that take a park code are then called with code+tag.
     */
    private long park(String code, int dataCollection) {
        long parkId = insert("INSERT INTO park (park_code, park_name) VALUES (?, ?)", code + tag, "车场" + code);
        insert("INSERT INTO park_config (park_id, data_collection, isfree_afterpay, is_invoice) VALUES (?, ?, 20, 1)", parkId, dataCollection);
        return parkId;
    }

    /**
     * Inserts an order_pay row with total and paid both set to paid, discount 0.00 and pay time
     * now. Status 2 is what the tests treat as paid: incomeCount leaves out status 1.
     */
    private long pay(long parkId, String orderNum, String tradeNo, int status, int payWay, String paid) {
        return insert("INSERT INTO order_pay (trade_no, order_num, park_id, pay_status, pay_way, total_price, paid_price, "
                + "discount_price, pay_time) VALUES (?, ?, ?, ?, ?, ?, ?, '0.00', ?)", tradeNo, orderNum, parkId, status, payWay, paid, paid, now);
    }

    /**
     * A paid record is stored and its id returned. A lock:pay:after key holding the trade number
     * is set for the order, and the pay is pushed to pushOrderPay. A pay with no park or order
     * number is answered 400.
     */
    @Test
    void addOrderPayStoresAPaidRecordWithItsExitWindowAndPushes() {
        amqpAdmin.declareQueue(new Queue("pushOrderPay"));
        long parkId = park("PA", 1);
        OrderPay orderPay = new OrderPay();
        orderPay.setParkId(parkId);
        orderPay.setOrderNum("AO" + tag);
        orderPay.setTradeNo("AT" + tag);
        orderPay.setPayStatus(2);
        orderPay.setPayWay(2);
        orderPay.setPaidPrice("8.00");

        ObjectResponse<Long> res = orderPayService.addOrderPay(orderPay);

        assertTrue(ObjectResponse.isSuccess(res));
        assertEquals("8.00", jdbc.queryForObject("SELECT paid_price FROM order_pay WHERE id = ?", String.class, res.getData()));
        // The lock is keyed by order number and its value is the trade number.
        assertEquals("AT" + tag, redisUtils.get("lock:pay:after:AO" + tag, String.class));
        long ttl = redis.getExpire("lock:pay:after:AO" + tag);
        // The TTL must fall between 720 and 780 seconds, even though park_config holds 20.
        assertTrue(ttl > 12 * 60 && ttl <= 13 * 60, "configured 20 min is clamped to 15, the key lives 13");
        assertTrue(pushed("pushOrderPay", "AT" + tag));

        // Only a trade number is set; park id and order number are left null.
        OrderPay noOrder = new OrderPay();
        noOrder.setTradeNo("AX" + tag);
        assertEquals("400", orderPayService.addOrderPay(noOrder).getCode());
    }

    /**
     * The detail is looked up by park code and trade number, with the order number null. The plate
     * comes from the order row.
     */
    @Test
    void payDetailOfAPayTheServiceWrote() {
        long parkId = park("PT", 1);
        insert("INSERT INTO order_info (order_num, park_id, plate_num, type, enter_time) VALUES (?, ?, ?, 1, ?)",
                "TO" + tag, parkId, "粤T" + tag, now - 3600);
        pay(parkId, "TO" + tag, "TT" + tag, 2, 2, "5.00");

        // The null second argument is the order number; lookup goes by trade number alone.
        ObjectResponse<OrderPayDto> res = orderPayService.getOrderPayDetail("PT" + tag, null, "TT" + tag);

        assertTrue(ObjectResponse.isSuccess(res), res.getCode());
        assertEquals("5.00", res.getData().getPaidPrice());
        assertEquals("粤T" + tag, res.getData().getPlateNumber());
        assertEquals(0.0, res.getData().getRedPackage());
        // parkTime is pay_time minus enter_time: now minus (now - 3600) gives 3600. redPackage is
        // 0.0 because the park has no red packet.
        assertEquals(3600L, res.getData().getParkTime());
    }

    /**
     * Takes messages off the queue, waiting 3000 ms for each, until one carries the trade number;
     * the others are consumed on the way. It returns false once the queue stays empty for 3
     * seconds.
     */
    private boolean pushed(String queue, String tradeNo) {
        Message message;
        while ((message = rabbitTemplate.receive(queue, 3000)) != null) {
            if (tradeNo.equals(JSON.parseObject(new String(message.getBody())).getString("tradeNo"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Settling moves order_notpay from status 1 to 2 and the pay from status 1 to 2, and stores
     * the outer trade number as third_trade_no.
     */
    @Test
    void finishPayNotPaySettlesArrearsOnce() {
        long parkId = park("PN", 1);
        insert("INSERT INTO order_notpay (park_id, order_num, status, total_price, discount_price) VALUES (?, ?, 1, 6, 0)", parkId, "NO" + tag);
        pay(parkId, "NO" + tag, "NT" + tag, 1, 2, "6.00");
        PayTo payTo = new PayTo();
        payTo.setParkCode("PN" + tag);
        payTo.setOutTradeNo("OUT" + tag);
        payTo.setNotPayDetails(Collections.singletonList(NotPayDetailVo.builder().orderNum("NO" + tag).tradeNo("NT" + tag).build()));

        assertTrue(ObjectResponse.isSuccess(orderPayService.finishPayNotPay(payTo)));

        assertEquals(2, jdbc.queryForObject("SELECT status FROM order_notpay WHERE order_num = ?", Integer.class, "NO" + tag));
        Map<String, Object> pay = jdbc.queryForMap("SELECT * FROM order_pay WHERE trade_no = ?", "NT" + tag);
        assertEquals(2, pay.get("pay_status"));
        assertEquals("OUT" + tag, pay.get("third_trade_no"));

        // A second notice with a different outer number still succeeds, but third_trade_no keeps
        // OUT plus tag.
        payTo.setOutTradeNo("OTHER");
        assertTrue(ObjectResponse.isSuccess(orderPayService.finishPayNotPay(payTo)), "a repeated notice changes nothing");
        assertEquals("OUT" + tag, jdbc.queryForObject("SELECT third_trade_no FROM order_pay WHERE trade_no = ?", String.class, "NT" + tag));
    }

    /**
     * Template deduct_type 1, type 1, dis_deduct_value 8 charges the merchant 10.0 × 0.8 = 8.00,
     * taking the balance from 100 to 92. The coupon is marked used with the trade number,
     * get_amount 10 and deduct_money 8.
     */
    @Test
    void useDiscountChargesTheMerchantForItsCoupon() {
        long parkId = park("PD", 1);
        long merchantId = insert("INSERT INTO park_merchant (park_id, name, balance, space_num) VALUES (?, '商户', 100, 3)", parkId);
        long templateId = insert("INSERT INTO merchant_discount (park_id, merchant_id, deduct_type, type, dis_deduct_value) VALUES (?, ?, 1, 1, 8)",
                parkId, merchantId);
        OrderDiscount coupon = coupon(parkId, merchantId, templateId, "DO" + tag);

        assertTrue(orderPayService.useDiscount(10.0, parkId, "DT" + tag, now, "DO" + tag, coupon));

        // compareTo ignores scale, so 92.00 equals whatever scale the column returns;
        // BigDecimal.equals would not.
        assertEquals(0, new BigDecimal("92.00").compareTo(jdbc.queryForObject("SELECT balance FROM park_merchant WHERE id = ?",
                BigDecimal.class, merchantId)), "10.00 at 8 tenths");
        Map<String, Object> used = jdbc.queryForMap("SELECT * FROM order_discount WHERE id = ?", coupon.getId());
        assertEquals(1, used.get("status"));
        assertEquals("DT" + tag, used.get("trade_no"));
        assertEquals(10.0, used.get("get_amount"));
        assertEquals(8.0, used.get("deduct_money"));

        // With the balance at 5, below the 8.00 charge, useDiscount returns false and the second
        // coupon stays at status 0.
        jdbc.update("UPDATE park_merchant SET balance = 5 WHERE id = ?", merchantId);
        OrderDiscount second = coupon(parkId, merchantId, templateId, "DP" + tag);
        assertFalse(orderPayService.useDiscount(10.0, parkId, "DU" + tag, now, "DP" + tag, second), "the balance does not cover 8.00");
        assertEquals(0, jdbc.queryForObject("SELECT status FROM order_discount WHERE id = ?", Integer.class, second.getId()));
    }

    /**
     * Two coupons on one order share a single charge: paying 10.0 takes the merchant from 100 to
     * 90, not to 80.
     */
    @Test
    void useDiscountChargesTheMerchantTheSharedAmountOnce() {
        long parkId = park("PS", 1);
        long merchantId = insert("INSERT INTO park_merchant (park_id, name, balance, space_num) VALUES (?, '商户', 100, 3)", parkId);
        long templateId = insert("INSERT INTO merchant_discount (park_id, merchant_id, deduct_type, type) VALUES (?, ?, 1, 3)",
                parkId, merchantId);
        OrderDiscount first = coupon(parkId, merchantId, templateId, "SO" + tag);
        OrderDiscount second = coupon(parkId, merchantId, templateId, "SP" + tag);
        // Rewrites both coupons after insert: same order number SO plus tag, type 3 and amount 10.
        jdbc.update("UPDATE order_discount SET order_num = ?, type = 3, amount = '10' WHERE id IN (?, ?)", "SO" + tag, first.getId(), second.getId());

        // The discount numbers CSO and CSP are the C-prefixed order numbers set by coupon(). The
        // (OrderPay) null cast picks this overload at compile time and passes no pay record.
        assertTrue(orderPayServiceImpl.useDiscount(parkId, "SO" + tag, 10.0, "ST" + tag, now, Arrays.asList("CSO" + tag, "CSP" + tag), (OrderPay) null));

        assertEquals(0, new BigDecimal("90.00").compareTo(jdbc.queryForObject("SELECT balance FROM park_merchant WHERE id = ?",
                BigDecimal.class, merchantId)), "two coupons of 10 share a discount of 10");
    }

    /**
     * Each of twenty parallel rounds gives the merchant's space back twice, once through
     * addDiscountSpaceNum and once through releasePlace. space_num must therefore rise from 0 to
     * exactly 40; any update lost between threads would leave it lower.
     */
    @Test
    void everyUsedCouponGivesItsMerchantAPlaceBackWhenCarsLeaveTogether() {
        long parkId = park("PR", 1);
        long merchantId = insert("INSERT INTO park_merchant (park_id, name, balance, space_num) VALUES (?, '商户', 100, 0)", parkId);
        OrderDiscount coupon = coupon(parkId, merchantId, 0, "RO" + tag);

        IntStream.range(0, 20).parallel().forEach(i -> {
            orderPayServiceImpl.addDiscountSpaceNum(coupon);
            parkMerchantService.releasePlace(coupon);
        });

        assertEquals(40, jdbc.queryForObject("SELECT space_num FROM park_merchant WHERE id = ?", Integer.class, merchantId));
    }

    /**
     * Inserts an unused, undeleted coupon of type 1 and from 1, with discount number C plus the
     * order number. insert fills in the id that the tests later query by.
     */
    private OrderDiscount coupon(long parkId, long merchantId, long templateId, String orderNum) {
        OrderDiscount coupon = new OrderDiscount();
        coupon.setParkId(parkId);
        coupon.setOrderNum(orderNum);
        coupon.setDiscountNo("C" + orderNum);
        coupon.setMerchantId(merchantId);
        coupon.setMerchantDisId(templateId);
        coupon.setType(1);
        coupon.setFrom(1);
        coupon.setStatus(0);
        coupon.setDelFlag(0);
        orderDiscountDao.insert(coupon);
        return coupon;
    }

    /**
     * Only status-2 pays count: 10.00 by way 2 plus 30.00 by way 3 gives 40.0, while the 50.00 at
     * status 1 is left out.
     */
    @Test
    void incomeCountAndPayWaySharesOfTheParks() {
        long parkId = park("PI", 1);
        pay(parkId, "IO1" + tag, "IT1" + tag, 2, 2, "10.00");
        pay(parkId, "IO2" + tag, "IT2" + tag, 2, 3, "30.00");
        pay(parkId, "IO3" + tag, "IT3" + tag, 1, 3, "50.00");
        FlowRequest flowRequest = new FlowRequest();
        flowRequest.setParkIdList(String.valueOf(parkId));

        // parkIdList is a string, here a single park id.
        assertEquals(40.0, orderPayService.incomeCount(flowRequest).getData().getTotalIncome());
        List<PayWayCountDto> shares = orderPayService.payWayCount(flowRequest).getData();
        // Way 3 comes first at 30/40 = 75.00%, and way 2 second at 10/40 = 25.00%.
        assertEquals("支付宝", shares.get(0).getPayWayName());
        assertEquals("75.00%", shares.get(0).getRatio());
        assertEquals("微信", shares.get(1).getPayWayName());
        assertEquals("25.00%", shares.get(1).getRatio());

        // Park id 0 has no paid income, so payWayCount answers 404.
        flowRequest.setParkIdList("0");
        assertEquals("404", orderPayService.payWayCount(flowRequest).getCode(), "no income");
    }

    /**
     * A paid payment for the requested plate and park code is listed with its trade number and
     * paid price until it is marked invoiced.
     */
    @Test
    void invoiceListShowsPaidPaymentsUntilInvoiced() {
        long parkId = park("PV", 1);
        insert("INSERT INTO order_info (order_num, park_id, plate_num) VALUES (?, ?, ?)", "VO" + tag, parkId, "粤V" + tag);
        pay(parkId, "VO" + tag, "VT" + tag, 2, 2, "12.00");
        InvoiceRequest request = new InvoiceRequest();
        request.setParkCode("PV" + tag);
        request.setPlateNums(Collections.singletonList("粤V" + tag));
        request.setPageNo(1);
        request.setPageSize(10);

        List<InvoiceResponse> list = orderPayService.getInvoiceList(request).getData();
        assertEquals(1, list.size());
        assertEquals("VT" + tag, list.get(0).getTradeNo());
        assertEquals("12.00", list.get(0).getPaidPrice());

        // Sets ticket_status to 1, after which the list for this plate is empty and answers 404.
        assertTrue(ObjectResponse.isSuccess(orderPayService.batchUpdateInvoiceStatus(Collections.singletonList("VT" + tag))));
        assertEquals(1, jdbc.queryForObject("SELECT ticket_status FROM order_pay WHERE trade_no = ?", Integer.class, "VT" + tag));
        assertEquals("404", orderPayService.getInvoiceList(request).getCode());
        // An unknown trade number still succeeds.
        assertTrue(ObjectResponse.isSuccess(orderPayService.batchUpdateInvoiceStatus(Collections.singletonList("VX" + tag))),
                "an unknown trade is looked for in the history tables");

        // A request without a park code is answered 400.
        request.setParkCode(null);
        assertEquals("400", orderPayService.getInvoiceList(request).getCode());
    }
}
