/*
 * Drives the park VIP service through a Spring Boot context and checks its effects directly in the
 * database tables and, for the income list, in Redis. Each test builds its own parks, users and
 * VIP rows through d and appends d.tag to every park code and account it uses. The id from
 * d.park("PV1") and the code "PV1" + d.tag then refer to the same park: the service is called by
 * code and the results are read back by id. Each outcome is checked twice, once in the service
 * response and once in the ice_park_vip, buyer record, phone, seat and user rows it should have
 * written.
 */
package com.ellerix.park.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.date.DateUtil;
import com.ellerix.cloudcenter.api.parkvip.IParkVipService;
import com.ellerix.cloudcenter.domain.parkvip.ParkTypeNumDto;
import com.ellerix.cloudcenter.domain.parkvip.ParkVipDto;
import com.ellerix.cloudcenter.domain.pay.OpenParkVipDto;
import com.ellerix.common.domain.Page;
import com.ellerix.common.domain.response.ObjectResponse;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class IParkVipServiceImplTest {

    @Autowired
    private IParkVipService parkVipService;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private StringRedisTemplate redis;

    private VipTestData d;

    /**
     * A new d is built for each test. The NOT EXISTS guard inserts the ice_vip row with
     * target_type 1 and status 1 only when none exists, so repeated runs against one database
     * leave a single such row instead of piling up copies.
     */
    @BeforeEach
    void setUp() {
        d = new VipTestData(jdbc);
        jdbc.update("INSERT INTO ice_vip (target_type, status) SELECT 1, 1 FROM DUAL "
                + "WHERE NOT EXISTS (SELECT 1 FROM ice_vip WHERE target_type = 1 AND status = 1)");
    }

    /**
     * Builds the DTO that openVip takes. The outer trade number is "O" + tradeNo, the pay way is
     * fixed at 2 and the order time is now. Assertions on pay_way and on expiries measured from
     * today depend on these values.
     */
    private OpenParkVipDto open(String parkCode, long productId, int userId, boolean firstOpen, String tradeNo) {
        OpenParkVipDto dto = new OpenParkVipDto();
        dto.setParkCode(parkCode);
        dto.setProductId(productId);
        dto.setUserId(userId);
        dto.setUsername("buyer");
        dto.setFirstOpen(firstOpen);
        dto.setTradeNo(tradeNo);
        dto.setOutTradeNo("O" + tradeNo);
        dto.setPayWay(2);
        dto.setOrderTime(new Date());
        return dto;
    }

    /**
     * queryForMap throws unless exactly one row matches, so every test relies on a park having at
     * most one ice_park_vip row.
     */
    private Map<String, Object> vipRow(long parkId) {
        return jdbc.queryForMap("SELECT * FROM ice_park_vip WHERE park_id = ?", parkId);
    }

    private Date expiry(long parkId) {
        return jdbc.queryForObject("SELECT expiration_time FROM ice_park_vip WHERE park_id = ?", Timestamp.class, parkId);
    }

    /**
     * Dates are compared as formatted date-time strings, which drop milliseconds. This lets a
     * stored end-of-day expiry match DateUtil.endOfDay computed in the test.
     */
    private static String day(Date date) {
        return DateUtil.formatDateTime(date);
    }

    @Test
    void openVipTrialOpensMembershipAndAuthorisesBuyer() {
        long parkId = d.park("PV1");
        int userId = d.user("buyer1", "车场管理员", parkId);
        // Setup for a first-time trial: one free product rule (type 1, amount 0), plus one phone
        // number and one sip row with status 1 for the service to draw from.
        long trial = d.insert("INSERT INTO ice_vip_product_rule (product_type, discount_amount) VALUES (1, 0)");
        d.insert("INSERT INTO ice_call_phone_num (phone_num, status) VALUES (?, 1)", "P" + d.tag);
        d.insert("INSERT INTO ice_call_sip (sip, status) VALUES (?, 1)", "S" + d.tag);

        ObjectResponse<Void> res = parkVipService.openVip(open("PV1" + d.tag, trial, userId, true, "T1" + d.tag));

        assertTrue(ObjectResponse.isSuccess(res));
        Map<String, Object> vip = vipRow(parkId);
        assertEquals(1, vip.get("status"));
        assertEquals(Boolean.TRUE, vip.get("first_open"));
        // The trial gives 7 days and 10 users. The expiry is the end of the day seven days ahead:
        // opened on the 3rd, it ends on the 10th at 23:59:59.
        assertEquals(7, vip.get("day_num"));
        assertEquals(10, vip.get("max_user_num"));
        assertEquals(day(DateUtil.endOfDay(DateUtil.offsetDay(new Date(), 7))), day(expiry(parkId)));
        // The phone number assigned to the VIP row must afterwards show status 0 in
        // ice_call_phone_num.
        assertEquals(0, jdbc.queryForObject("SELECT status FROM ice_call_phone_num WHERE phone_num = ?", Integer.class, vip.get("phone_num")));
        Map<String, Object> record = jdbc.queryForMap("SELECT * FROM ice_vip_buyer_record WHERE trade_no = ?", "T1" + d.tag);
        // Trial purchases are recorded with amount zero. compareTo is used so that the scale of
        // the stored decimal does not affect the result.
        assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) record.get("amount")));
        assertEquals("体验7天", record.get("remark"));
        assertEquals(1, jdbc.queryForObject("SELECT auth_status FROM ice_park_vip_user WHERE park_vip_id = ? AND user_id = ?",
                Integer.class, vip.get("id"), userId));
        // The buyer is authorised on the new VIP, and their saas_user seat_type becomes 3.
        assertEquals(3, jdbc.queryForObject("SELECT seat_type FROM saas_user WHERE id = ?", Integer.class, userId));

        assertTrue(parkVipService.judgeParkVip("PV1" + d.tag).getData());
        ParkVipDto info = parkVipService.getParkVipInfo("PV1" + d.tag).getData();
        // getParkVipInfo reports status 2 for this open VIP even though the row's own status is 1,
        // so the two fields use different codes.
        assertEquals(2, info.getStatus());
        assertEquals(vip.get("phone_num"), info.getPhoneNum());
    }

    @Test
    void openVipKeepsTrialOnceStacksRenewalsAndIgnoresRepeatedTrade() {
        long liveId = d.park("PV2");
        long lapsedId = d.park("PV3");
        int userId = d.user("buyer2", "车场管理员", liveId, lapsedId);
        // PV2 has a live VIP ending five days from now, and PV3 has one that expired ten days ago.
        // Both start with day_num 30.
        Date liveExpiry = DateUtil.endOfDay(DateUtil.offsetDay(new Date(), 5));
        d.parkVip(liveId, 1, false, 30, liveExpiry, 10);
        d.parkVip(lapsedId, 1, false, 30, DateUtil.offsetDay(new Date(), -10), 10);
        long trial = d.insert("INSERT INTO ice_vip_product_rule (product_type, discount_amount) VALUES (1, 0)");
        long quarter = d.insert("INSERT INTO ice_vip_product_rule (product_type, discount_amount) VALUES (3, 240)");
        long month = d.insert("INSERT INTO ice_vip_product_rule (product_type, discount_amount) VALUES (2, 99)");

        // A trial on a park that already holds a VIP changes nothing: day_num stays 30 and no
        // buyer record is written for T2.
        assertTrue(ObjectResponse.isSuccess(parkVipService.openVip(open("PV2" + d.tag, trial, userId, true, "T2" + d.tag))));
        assertEquals(30, vipRow(liveId).get("day_num"));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM ice_vip_buyer_record WHERE trade_no = ?", Integer.class, "T2" + d.tag));

        // The quarterly trade T3 is sent twice and only the first counts. day_num goes 30 + 90 =
        // 120 rather than 210, and the expiry moves 90 days past the old expiry, not past today.
        assertTrue(ObjectResponse.isSuccess(parkVipService.openVip(open("PV2" + d.tag, quarter, userId, false, "T3" + d.tag))));
        assertTrue(ObjectResponse.isSuccess(parkVipService.openVip(open("PV2" + d.tag, quarter, userId, false, "T3" + d.tag))));
        Map<String, Object> live = vipRow(liveId);
        assertEquals(120, live.get("day_num"));
        assertEquals(day(DateUtil.endOfDay(DateUtil.offsetDay(liveExpiry, 90))), day(expiry(liveId)));
        Map<String, Object> record = jdbc.queryForMap("SELECT * FROM ice_vip_buyer_record WHERE trade_no = ?", "T3" + d.tag);
        assertEquals(0, new BigDecimal("240").compareTo((BigDecimal) record.get("amount")));
        assertEquals(2, record.get("pay_way"));

        // On the lapsed park, a monthly product counts 30 days from today rather than from the
        // expiry ten days back.
        assertTrue(ObjectResponse.isSuccess(parkVipService.openVip(open("PV3" + d.tag, month, userId, false, "T4" + d.tag))));
        assertEquals(day(DateUtil.endOfDay(DateUtil.offsetDay(new Date(), 30))), day(expiry(lapsedId)));

        // An unknown product id returns code 500 and leaves day_num at 120.
        ObjectResponse<Void> unknownProduct = parkVipService.openVip(open("PV2" + d.tag, -1L, userId, false, "T5" + d.tag));
        assertEquals("500", unknownProduct.getCode());
        assertEquals(120, vipRow(liveId).get("day_num"));
    }

    @Test
    void judgeAndInfoTellNeverOpenedFromLapsedAndCheckTheCode() {
        long plainId = d.park("PV4");
        long lapsedId = d.park("PV5");
        // Two lane rows on the plain park make channelNum 2.
        d.insert("INSERT INTO park_inoutdevice (park_id, inandout_code) VALUES (?, 'A')", plainId);
        d.insert("INSERT INTO park_inoutdevice (park_id, inandout_code) VALUES (?, 'B')", plainId);
        // PV5 gets a VIP row with status 0 that expired three days ago.
        d.parkVip(lapsedId, 0, false, 30, DateUtil.offsetDay(new Date(), -3), 10);

        assertFalse(parkVipService.judgeParkVip("PV4" + d.tag).getData());
        ParkVipDto plain = parkVipService.getParkVipInfo("PV4" + d.tag).getData();
        // A park with no VIP row reports status 1 and 0 expiration days. The lapsed park reports
        // status 4 and 3, the number of days since it ended.
        assertEquals(1, plain.getStatus());
        assertEquals(2, plain.getChannelNum());
        assertEquals(0, plain.getExpirationDayNum());

        assertFalse(parkVipService.judgeParkVip("PV5" + d.tag).getData());
        ParkVipDto lapsed = parkVipService.getParkVipInfo("PV5" + d.tag).getData();
        assertEquals(4, lapsed.getStatus());
        assertEquals(3, lapsed.getExpirationDayNum());

        // An empty code and a code matching no park are refused with different messages.
        assertEquals("parkCode不能为空", parkVipService.getParkVipInfo("").getMsg());
        assertEquals("parkCode不存在", parkVipService.getParkVipInfo("NO" + d.tag).getMsg());
    }

    @Test
    void countsAndListsTheUsersParksWithIncome() {
        long vipId = d.park("PV6");
        long plainId = d.park("PV7");
        long offId = d.park("PV8");
        // One user covers three parks: PV6 with an open VIP, PV7 with no VIP row, and PV8 with a
        // VIP row at status 0.
        int userId = d.user("viewer", "车场管理员", vipId, plainId, offId);
        Date expiry = DateUtil.endOfDay(DateUtil.offsetDay(new Date(), 20));
        d.parkVip(vipId, 1, false, 30, expiry, 10);
        d.parkVip(offId, 0, false, 30, expiry, 10);
        // Income for PV6 comes from two orders at pay_status 2, totalling 10.50 + 4.50 = 15. The
        // order of 100 at pay_status 1 must not be counted.
        d.insert("INSERT INTO order_pay (park_id, pay_status, paid_price) VALUES (?, 2, '10.50')", vipId);
        d.insert("INSERT INTO order_pay (park_id, pay_status, paid_price) VALUES (?, 2, '4.50')", vipId);
        d.insert("INSERT INTO order_pay (park_id, pay_status, paid_price) VALUES (?, 1, '100')", vipId);

        ParkTypeNumDto count = parkVipService.countPark(userId).getData();
        // Only PV6 counts as VIP. The park with no row and the park at status 0 are both general,
        // giving 1 + 2 = 3.
        assertEquals(3, count.getTotalParkNUm());
        assertEquals(1, count.getVipParkNum());
        assertEquals(2, count.getGeneralParkNum());

        // A final argument of 1 narrows the list to VIP parks. Filtering by PV7's code with a null
        // status returns status 0 for a park with no VIP row.
        List<ParkVipDto> vipOnly = parkVipService.getParkVipList(1, 10, userId, null, 1).getData().getRows();
        assertEquals(1, vipOnly.size());
        assertEquals("PV6" + d.tag, vipOnly.get(0).getParkCode());
        assertEquals(0, parkVipService.getParkVipList(1, 10, userId, "PV7" + d.tag, null).getData().getRows().get(0).getStatus());

        // The key built from this user and the paging arguments 1 and 2 is removed first, so the
        // call computes fresh figures. Finding the key afterwards shows that the result was
        // cached.
        redis.delete("statistics:time:" + userId + ":1:2:");
        Page<ParkVipDto> page = parkVipService.getParkVipListWithMoney(1, 2, userId, null).getData();
        // Three parks in pages of two make two pages. The first row is the VIP park, carrying its
        // expiry and income of 15; the second row has zero income.
        assertEquals(3, page.getTotal());
        assertEquals(2, page.getTotalPage());
        ParkVipDto first = page.getRows().get(0);
        assertEquals(1, first.getStatus());
        assertEquals(day(expiry), day(first.getExpirationTime()));
        assertEquals(0, new BigDecimal("15").compareTo(first.getReportMoney()));
        assertEquals(0, BigDecimal.ZERO.compareTo(page.getRows().get(1).getReportMoney()));
        assertTrue(redis.hasKey("statistics:time:" + userId + ":1:2:"));
    }
}
