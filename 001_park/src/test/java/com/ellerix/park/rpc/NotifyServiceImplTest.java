/*
 * Feeds payment notices into the notify service and checks what each bizType does with them:
 * settling a park order, opening a gate, closing a no-plate record, renewing or opening a monthly
 * card, renewing a VIP, and topping up a merchant. Every notice is built by notice(), which packs
 * key/value pairs into the JSON extraInfo that carries bizType and the business fields; the other
 * request fields are derived from the trade number. Repeated notices for the same trade are
 * checked to change nothing, and malformed ones to return error codes. jdbcTemplate, redisUtils
 * and the park, lane and camera helpers are inherited from DownTestBase.
 */
package com.ellerix.park.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ellerix.cloudcenter.api.INotifyService;
import com.ellerix.cloudcenter.domain.pay.Notification4PayRequest;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.down.DownTestBase;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class NotifyServiceImplTest extends DownTestBase {

    @Autowired
    private INotifyService notifyService;

    private VipTestData d;

    @BeforeEach
    void setUp() {
        d = new VipTestData(jdbcTemplate);
    }

    /**
     * Returns midnight of the day in the JVM's default zone. endOf converts back using the same
     * zone, so a stored date round-trips to the same LocalDate.
     */
    private static Date date(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private LocalDate endOf(Object monthId) {
        return jdbcTemplate.queryForObject("SELECT end_time FROM month_info WHERE id = ?", Date.class, monthId).toInstant()
                .atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * extra is read as alternating keys and values. Keys must be Strings and the count must be
     * even, otherwise a ClassCastException or ArrayIndexOutOfBoundsException is thrown; a repeated
     * key keeps its last value. The OUT and BANK prefixes produce the ids later looked up in the
     * tables, and the fixed pay time lets a later notice with a different time show that it was
     * ignored.
     */
    private Notification4PayRequest notice(String tradeNo, Object... extra) {
        Map<String, Object> extraInfo = new HashMap<>();
        for (int i = 0; i < extra.length; i += 2) {
            extraInfo.put((String) extra[i], extra[i + 1]);
        }
        Notification4PayRequest request = new Notification4PayRequest();
        request.setTradeNo(tradeNo);
        request.setOutTradeNo("OUT" + tradeNo);
        request.setBankOrderId("BANK" + tradeNo);
        request.setPayTime(1700000000L);
        request.setExtraInfo(JSON.toJSONString(extraInfo));
        return request;
    }

    @Test
    void parkPayFinishesThePaymentOnceAndClearsThePayLocks() {
        long parkId = d.park("NP");
        String parkCode = "NP" + d.tag;
        d.insert("INSERT INTO park_config (park_id, data_collection, isfree_afterpay) VALUES (?, 1, 10)", parkId);
        String orderNum = "NO" + d.tag;
        String tradeNo = "NT" + d.tag;
        d.insert("INSERT INTO order_pay (trade_no, order_num, park_id, pay_status, total_price, paid_price, discount_price) "
                + "VALUES (?, ?, ?, 1, '5.00', '5.00', '0.00')", tradeNo, orderNum, parkId);
        // Two locks, one keyed by park code plus order number and one by union id. The notice must
        // delete both.
        redisUtils.set("PAY_LOCK_" + parkCode + orderNum, "x");
        redisUtils.set("PAY_USER_U" + d.tag, "x");

        ObjectResponse<Void> res = notifyService.payNotify(notice(tradeNo, "bizType", 1, "parkCode", parkCode,
                "orderNum", orderNum, "unionId", "U" + d.tag));

        assertTrue(ObjectResponse.isSuccess(res));
        Map<String, Object> pay = jdbcTemplate.queryForMap("SELECT * FROM order_pay WHERE trade_no = ?", tradeNo);
        // pay_status moves from 1 to 2, and the outer trade number, bank order id and pay time
        // from the notice are copied onto the order.
        assertEquals(2, pay.get("pay_status"));
        assertEquals("OUT" + tradeNo, pay.get("third_trade_no"));
        assertEquals("BANK" + tradeNo, pay.get("bank_order_id"));
        assertEquals(1700000000L, pay.get("pay_time"));
        assertFalse(redisUtils.exists("PAY_LOCK_" + parkCode + orderNum));
        assertFalse(redisUtils.exists("PAY_USER_U" + d.tag));
        // A new lock:pay:after key for the order is left holding the trade number.
        assertEquals(tradeNo, redisUtils.get("lock:pay:after:" + orderNum, String.class));

        // A second notice for the same trade with a different pay time still succeeds, but
        // pay_time keeps the first value, so a paid order is not updated twice.
        Notification4PayRequest again = notice(tradeNo, "bizType", 1, "parkCode", parkCode, "orderNum", orderNum);
        again.setPayTime(1800000000L);
        assertTrue(ObjectResponse.isSuccess(notifyService.payNotify(again)));
        assertEquals(1700000000L, jdbcTemplate.queryForObject("SELECT pay_time FROM order_pay WHERE trade_no = ?", Long.class, tradeNo));
    }

    @Test
    void parkPayAtAnExitLaneOpensTheGate() throws Exception {
        Park park = park("NG", 1);
        ParkInoutdevice channel = channel(park, "E" + d.tag, 2);
        String sn = camera(park, channel);
        String tradeNo = "GT" + d.tag;
        d.insert("INSERT INTO order_pay (trade_no, order_num, park_id, pay_status, paid_price) VALUES (?, ?, ?, 1, '3.00')",
                tradeNo, "GO" + d.tag, park.getId());

        assertTrue(ObjectResponse.isSuccess(notifyService.payNotify(notice(tradeNo, "bizType", 1, "parkCode", park.getParkCode(),
                "orderNum", "GO" + d.tag, "channelId", channel.getInandoutCode(), "plateNum", "粤G" + d.tag))));

        // awaitIot receives the sn that camera() returned. The command it yields must be
        // remote_switch with switchType 1 and the plate from the notice.
        JSONObject sent = awaitIot(sn, "remote_switch", 1);
        assertEquals(1, sent.getIntValue("switchType"));
        assertEquals("粤G" + d.tag, sent.getString("plateNum"));
        assertEquals(2, jdbcTemplate.queryForObject("SELECT pay_status FROM order_pay WHERE trade_no = ?", Integer.class, tradeNo));
    }

    @Test
    void noPlateCarPaidAtADahuaExitLeavesItsEntryRecord() throws Exception {
        Park park = park("NN", 4);
        ParkInoutdevice channel = channel(park, "X" + d.tag, 2);
        camera(park, channel);
        String tradeNo = "NN" + d.tag;
        String plateNum = "临" + d.tag;
        d.insert("INSERT INTO order_pay (trade_no, order_num, park_id, pay_status, paid_price) VALUES (?, ?, ?, 1, '3.00')",
                tradeNo, "NO" + tradeNo, park.getId());
        // A record with status 1 for this union id, plate and park code. The exit payment must
        // move it on.
        long recordId = d.insert("INSERT INTO ice_noplate_record (union_id, plate_num, park_code, type, status) VALUES (?, ?, ?, 1, 1)",
                "U" + tradeNo, plateNum, park.getParkCode());

        assertTrue(ObjectResponse.isSuccess(notifyService.payNotify(notice(tradeNo, "bizType", 1, "type", 1, "parkCode",
                park.getParkCode(), "orderNum", "NO" + tradeNo, "channelId", channel.getInandoutCode(), "plateNum", plateNum,
                "unionId", "U" + tradeNo))));

        // Polls up to 100 times, 100 ms apart (about 10 s), while the status is still 1, since the
        // change may be written after payNotify returns. After that, status 2 and this lane's code
        // as exit_channel_id are expected.
        String status = "SELECT status FROM ice_noplate_record WHERE id = ?";
        for (int i = 0; i < 100 && jdbcTemplate.queryForObject(status, Integer.class, recordId) == 1; i++) {
            Thread.sleep(100);
        }
        Map<String, Object> record = jdbcTemplate.queryForMap("SELECT * FROM ice_noplate_record WHERE id = ?", recordId);
        assertEquals(2, record.get("status"));
        assertEquals(channel.getInandoutCode(), record.get("exit_channel_id"));
    }

    @Test
    void monthPayRenewsTheCardFromTheDayAfterItsEnd() {
        long parkId = d.park("NM");
        long productId = d.insert("INSERT INTO month_product (park_id, name, price, support_region) VALUES (?, '月租', 300, 0)", parkId);
        // The card ends five days from now. Paying for count 2 moves the end forward two calendar
        // months from that end date rather than from today: ending on the 10th, it then ends on
        // the 10th two months later.
        LocalDate end = LocalDate.now().plusDays(5);
        long monthId = d.insert("INSERT INTO month_info (park_id, product_id, plot_count, card_status, delete_status, start_time, end_time) "
                + "VALUES (?, ?, 1, 1, 0, ?, ?)", parkId, productId, date(LocalDate.now().minusMonths(1)), date(end));
        d.insert("INSERT INTO month_plate (month_id, park_id, plate_num) VALUES (?, ?, ?)", monthId, parkId, "粤B" + d.tag);
        String tradeNo = "MT" + d.tag;

        assertTrue(ObjectResponse.isSuccess(notifyService.payNotify(notice(tradeNo, "bizType", 2, "parkCode", "NM" + d.tag,
                "monthId", monthId, "count", 2, "payMoney", 600, "payWay", 2))));

        assertEquals(end.plusMonths(2), endOf(monthId));
        // One month_record is written with opertype 2, the card's plate and pay_money 600, read
        // back as a double. month_order links to it through month_record_id and carries the outer
        // trade number.
        Map<String, Object> record = jdbcTemplate.queryForMap("SELECT * FROM month_record WHERE month_id = ?", monthId);
        assertEquals(2, record.get("card_opertype"));
        assertEquals("粤B" + d.tag, record.get("plate_num"));
        assertEquals(600.0, record.get("pay_money"));
        Map<String, Object> order = jdbcTemplate.queryForMap("SELECT * FROM month_order WHERE trade_no = ?", tradeNo);
        assertEquals(record.get("id"), order.get("month_record_id"));
        assertEquals("OUT" + tradeNo, order.get("out_trade_no"));
        // Exactly one ice_sendinfo row of service_type 7 is written for the new record.
        assertEquals(1, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM ice_sendinfo WHERE service_id = ? AND service_type = 7",
                Integer.class, record.get("id")));
    }

    @Test
    void monthOpenPayOpensACardForThePlates() {
        long parkId = d.park("NO");
        long productId = d.insert("INSERT INTO month_product (park_id, name, price, support_region) VALUES (?, '月租', 200, 0)", parkId);
        String tradeNo = "OT" + d.tag;

        // plateNum holds two comma-separated plates, and each one becomes a month_plate row.
        assertTrue(ObjectResponse.isSuccess(notifyService.payNotify(notice(tradeNo, "bizType", 5, "parkCode", "NO" + d.tag,
                "tradeNo", tradeNo, "productId", productId, "plateNum", "粤C" + d.tag + ",粤D" + d.tag, "cardOwner", "李四",
                "count", 1, "payMoney", 200))));

        Map<String, Object> card = jdbcTemplate.queryForMap("SELECT * FROM month_info WHERE park_id = ?", parkId);
        assertEquals(1, card.get("card_status"));
        assertEquals("李四", card.get("card_owner"));
        // A card opened today for one month ends the day before the same date next month: opened
        // on the 3rd, it ends on the 2nd.
        assertEquals(LocalDate.now().plusMonths(1).minusDays(1), endOf(card.get("id")));
        assertEquals(2, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM month_plate WHERE month_id = ?", Integer.class, card.get("id")));
        // With support_region 0 on the product, the card gets a month_region row with region_id 0.
        // Opening records opertype 1, where renewal records 2.
        assertEquals(0L, jdbcTemplate.queryForObject("SELECT region_id FROM month_region WHERE month_id = ?", Long.class, card.get("id")));
        assertEquals(1, jdbcTemplate.queryForObject("SELECT card_opertype FROM month_record r JOIN month_order o ON o.month_record_id = r.id "
                + "WHERE o.trade_no = ?", Integer.class, tradeNo));
    }

    @Test
    void vipPayRenewsTheParkMembership() {
        long parkId = d.park("NV");
        // The same guarded insert as in the VIP service test, so a single ice_vip row with
        // target_type 1 and status 1 exists.
        jdbcTemplate.update("INSERT INTO ice_vip (target_type, status) SELECT 1, 1 FROM DUAL "
                + "WHERE NOT EXISTS (SELECT 1 FROM ice_vip WHERE target_type = 1 AND status = 1)");
        // An open VIP with 30 days that ends one day (86400000 ms) from now.
        d.parkVip(parkId, 1, false, 30, new Date(System.currentTimeMillis() + 86400000L), 10);
        long month = d.insert("INSERT INTO ice_vip_product_rule (product_type, discount_amount) VALUES (2, 99)");
        String tradeNo = "VT" + d.tag;

        assertTrue(ObjectResponse.isSuccess(notifyService.payNotify(notice(tradeNo, "bizType", 3, "parkCode", "NV" + d.tag,
                "productId", month, "firstOpen", false, "tradeNo", tradeNo, "payWay", 2))));

        // The monthly product adds 30 days, giving 30 + 30 = 60, and one buyer record is written
        // for the trade.
        assertEquals(60, jdbcTemplate.queryForObject("SELECT day_num FROM ice_park_vip WHERE park_id = ?", Integer.class, parkId));
        assertEquals(1, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM ice_vip_buyer_record WHERE trade_no = ?", Integer.class, tradeNo));
    }

    @Test
    void merchantRechargeAddsToTheBalanceOnce() {
        long parkId = d.park("NR");
        long merchantId = d.insert("INSERT INTO park_merchant (park_id, name, balance) VALUES (?, '商户', 10.00)", parkId);
        String tradeNo = "RT" + d.tag;
        // The same request object is sent twice.
        Notification4PayRequest request = notice(tradeNo, "bizType", 4, "merchantId", merchantId, "tradeNo", tradeNo,
                "rechargePrice", 50, "payWay", 2, "payAisle", 1);

        assertTrue(ObjectResponse.isSuccess(notifyService.payNotify(request)));
        assertTrue(ObjectResponse.isSuccess(notifyService.payNotify(request)));

        // The balance goes from 10.00 to 10.00 + 50 = 60.00 only once; crediting it twice would
        // give 110.00.
        assertEquals(0, new BigDecimal("60.00").compareTo(jdbcTemplate.queryForObject("SELECT balance FROM park_merchant WHERE id = ?",
                BigDecimal.class, merchantId)));
        Map<String, Object> recharge = jdbcTemplate.queryForMap("SELECT * FROM merchant_recharge WHERE trade_no = ?", tradeNo);
        assertEquals(2, recharge.get("recharge_type"));
        assertEquals("OUT" + tradeNo, recharge.get("out_trade_no"));
    }

    @Test
    void refusesNoticesItCannotHandle() {
        // A null trade number returns 400, the unhandled bizType 9 returns 402, and a park code
        // that matches no park returns 404.
        assertEquals("400", notifyService.payNotify(notice(null, "bizType", 1)).getCode());
        assertEquals("402", notifyService.payNotify(notice("XT" + d.tag, "bizType", 9)).getCode());
        assertEquals("404", notifyService.payNotify(notice("ZT" + d.tag, "bizType", 1, "parkCode", "none")).getCode());
        // Merchant id 0 still returns success, but no merchant_recharge row is written for its
        // trade.
        assertTrue(ObjectResponse.isSuccess(notifyService.payNotify(notice("YT" + d.tag, "bizType", 4, "merchantId", 0,
                "tradeNo", "YT" + d.tag, "rechargePrice", 5))), "an unknown merchant is only logged");
        assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM merchant_recharge WHERE trade_no = ?", Integer.class, "YT" + d.tag));
    }
}
