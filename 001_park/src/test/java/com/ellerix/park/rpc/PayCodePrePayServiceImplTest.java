/*
 * Exercises the pay-code pre-payment service against the real database, Redis, the local MQTT
 * broker and the local pay centre bean, building parks, lanes and cameras with the base class
 * helpers. The two prePay tests cover two routes. In one, a park listed in Redis as third-party
 * down gets a message on its park topic. In the other, the pay centre answers a unified order with
 * success, and the test checks that the order is paid and the gate opens. The pncPrePay tests
 * build an order row with a local order number, then check the unified order sent and the pay
 * locks kept in Redis.
 */
package com.ellerix.park.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.paycode.PayCodePrePayService;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.down.DownTestBase;
import com.ellerix.paycenter.api.LocalPayCenterService;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.domain.normalpay.response.UnifiedOrderResponse;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class PayCodePrePayServiceImplTest extends DownTestBase {

    @Autowired
    private PayCodePrePayService payCodePrePayService;
    @Autowired
    private LocalPayCenterService payCenter;

    /**
     * Made afresh before each test, so its tag differs between tests and rows or keys built from
     * it do not clash.
     */
    private VipTestData d;

    @BeforeEach
    void setUp() {
        d = new VipTestData(jdbcTemplate);
    }

    /**
     * Makes a park coded code + tag with a config row (data collection 2, group pay type ICE) and
     * an open order whose number is code + "O" + tag. It answers that order number. The pncPrePay
     * tests find the order by park code and local order number, so the values they pass must match
     * the ones given here.
     */
    private String order(String code, String localOrderNum) {
        long parkId = d.park(code);
        d.insert("INSERT INTO park_config (park_id, data_collection, group_pay_type) VALUES (?, 2, 'ICE')", parkId);
        String orderNum = code + "O" + d.tag;
        d.insert("INSERT INTO order_info (order_num, local_order_num, park_id, plate_num, enter_time, service_status) "
                + "VALUES (?, ?, ?, ?, 1700000000, 1)", orderNum, localOrderNum, parkId, "粤A" + d.tag);
        return orderNum;
    }

    @Test
    void prePayOfAParkWithAThirdPartyDownGoesToItsPnc() throws Exception {
        Park park = park("PT", 2);
        // Subscribes before the call, because the queue only holds messages that arrive after
        // subscribing and the publish would otherwise be missed.
        BlockingQueue<String> pnc = subscribe("park/pub/" + park.getParkCode() + "/");
        // Appends this park's code to the comma-separated list already in Redis rather than
        // overwriting it. The finally block then restores the earlier value, or removes the key if
        // there was none, so other parks listed there survive the test.
        String parks = redisUtils.get("pnc:thirdpartydown:parks", String.class);
        redisUtils.set("pnc:thirdpartydown:parks", (parks == null ? "" : parks + ",") + park.getParkCode());
        try {
            assertTrue(ObjectResponse.isSuccess(payCodePrePayService.prePay(park.getParkCode(), "SN1", "Y1", "PAY" + d.tag)));
        } finally {
            if (parks == null) {
                redisUtils.remove("pnc:thirdpartydown:parks");
            } else {
                redisUtils.set("pnc:thirdpartydown:parks", parks);
            }
        }
        // Waits at most 5 s for the message published on this park's topic.
        JSONObject message = JSON.parseObject(pnc.poll(5, TimeUnit.SECONDS));
        // A park with data collection 1 and no lane or cached exit, so prePay finds no car at the
        // lane and answers 405.
        Park empty = park("PQ", 1);
        assertEquals("405", payCodePrePayService.prePay(empty.getParkCode(), "SN1", "Y9", "PAY" + d.tag).getCode(),
                "no car waits to pay at the lane");
        assertEquals("payCode", message.getString("serviceName"));
        assertEquals("PAY" + d.tag, message.getJSONObject("bizContent").getString("payCode"));
        assertEquals("Y1", message.getJSONObject("bizContent").getString("channelId"));
    }

    @Test
    void prePayThatThePayCentreAnswersPaidFinishesThePayAndOpensTheGate() throws Exception {
        Park park = park("PG", 1);
        // The park helper writes no group pay type, so it is set here before prePay reads the
        // config.
        jdbcTemplate.update("UPDATE park_config SET group_pay_type = 'ICE' WHERE park_id = ?", park.getId());
        ParkInoutdevice channel = channel(park, "E" + d.tag, 2);
        String sn = camera(park, channel);
        String orderNum = "PGO" + d.tag;
        d.insert("INSERT INTO order_info (order_num, park_id, plate_num, enter_time, service_status) VALUES (?, ?, ?, 1700000000, 1)",
                orderNum, park.getId(), "粤G" + d.tag);
        CarExitRequest exit = new CarExitRequest();
        exit.setOrderNum(orderNum);
        QueryOrderFeeResponse fee = new QueryOrderFeeResponse();
        fee.setOrderNum(orderNum);
        fee.setUnpayPrice("5.00");
        fee.setDiscountPrice("0");
        fee.setSumPrice("5.00");
        // Caches an exit waiting at this lane with 5.00 unpaid. prePay takes the order and fee for
        // the lane from here; without it there is no car to charge.
        cacheHandle.setExit(park.getParkCode(), channel.getInandoutCode(), exit, fee);
        // The pay centre bean answers unified orders with this success until reset. The finally
        // block sets it back to null so later tests do not inherit the answer.
        payCenter.setUnifiedOrderAnswer(ObjectResponse.success(new UnifiedOrderResponse()));
        try {
            assertTrue(ObjectResponse.isSuccess(payCodePrePayService.prePay(park.getParkCode(), sn, channel.getInandoutCode(), "134567890123456789")));
        } finally {
            payCenter.setUnifiedOrderAnswer(null);
        }

        // The gate command reaches the camera asynchronously, so awaitIot polls for the first
        // remote_switch message, which carries the plate.
        assertEquals("粤G" + d.tag, awaitIot(sn, "remote_switch", 1).getString("plateNum"));
        // pay_status 2 and paid_price 5.00 show the order was settled for the whole unpaid fee
        // from the cached exit.
        Map<String, Object> pay = jdbcTemplate.queryForMap("SELECT * FROM order_pay WHERE order_num = ?", orderNum);
        assertEquals(2, pay.get("pay_status"));
        assertEquals("5.00", pay.get("paid_price"));
    }

    @Test
    void pncPrePayOrdersThePayCodeThroughThePayCentre() {
        String orderNum = order("PC", "L1" + d.tag);
        payCenter.setUnifiedOrderAnswer(ObjectResponse.success(new UnifiedOrderResponse()));
        try {
            ObjectResponse<Void> res = payCodePrePayService.pncPrePay("PC" + d.tag, "C1", "L1" + d.tag, "134567890123456789", "500");

            assertTrue(ObjectResponse.isSuccess(res));
        } finally {
            payCenter.setUnifiedOrderAnswer(null);
        }
        // Takes the most recently recorded unified order request, which is the one this call sent.
        UnifiedOrderRequest sent = payCenter.getUnifiedOrderRequests().get(payCenter.getUnifiedOrderRequests().size() - 1);
        assertEquals("PC" + d.tag, sent.getParkCode());
        assertEquals("500", sent.getPrice());
        assertEquals("134567890123456789", sent.getPayCode());
        assertEquals("ICE_MICROPAY_1", sent.getSelectTradeType());
        assertTrue(sent.getExtraInfo().contains(orderNum));
        // A successful order leaves a pay lock keyed PAY_LOCK_ + park code + order number.
        assertTrue(redisUtils.exists("PAY_LOCK_PC" + d.tag + orderNum));
    }

    @Test
    void pncPrePayIsRefusedWhileTheOrderIsBeingPaid() {
        String orderNum = order("PE", "L2" + d.tag);
        // A lock:etc:pay: key on the order makes pncPrePay answer 402 before it takes its own pay
        // lock, as the next assertion shows.
        redisUtils.set("lock:etc:pay:" + orderNum, "1", 60);
        assertEquals("402", payCodePrePayService.pncPrePay("PE" + d.tag, "C1", "L2" + d.tag, "134567890123456789", "500").getCode());
        assertFalse(redisUtils.exists("PAY_LOCK_PE" + d.tag + orderNum));

        String other = order("PF", "L3" + d.tag);
        // With no answer set on the pay centre bean, the first attempt answers 500 but keeps its
        // pay lock. The immediate retry is therefore refused with 402, and the lock is still there
        // afterwards.
        assertEquals("500", payCodePrePayService.pncPrePay("PF" + d.tag, "C1", "L3" + d.tag, "134567890123456789", "500").getCode(),
                "the pay centre stand-in leaves it unpaid");
        assertEquals("402", payCodePrePayService.pncPrePay("PF" + d.tag, "C1", "L3" + d.tag, "134567890123456789", "500").getCode(),
                "the pay lock of the first attempt holds for 20 s");
        assertTrue(redisUtils.exists("PAY_LOCK_PF" + d.tag + other));
    }
}
