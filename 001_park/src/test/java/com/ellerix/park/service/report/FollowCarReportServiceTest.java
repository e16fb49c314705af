/*
 * Tests follow-car handling. A reported follow-car event turns into one arrears row in
 * order_notpay for the order, and later events for the same order return false without adding
 * rows. The second test shows that the row stays single even after the Redis key for the order is
 * deleted, and that the fee service's not-paid query returns it.
 */
package com.ellerix.park.service.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerix.basics.dao.park.ParkConfigDao;
import com.ellerix.cloudcenter.api.fee.QueryOrderFeeService;
import com.ellerix.cloudcenter.domain.request.QueryOrderFeeRequest;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.cloudcenter.domain.vo.ApplyCarVideoVo;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.park.service.charge.FeeTestData;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class FollowCarReportServiceTest {

    @Autowired
    private FollowCarReportService followCarReportService;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private QueryOrderFeeService queryOrderFeeService;
    @Autowired
    private ParkConfigDao parkConfigDao;
    @Autowired
    private StringRedisTemplate redisTemplate;
    @Autowired
    private ApplicationContext ctx;

    /**
     * Current time in epoch seconds. JUnit builds a new instance per test by default, so each test
     * reads its own value.
     */
    private final long now = System.currentTimeMillis() / 1000;

    /**
     * Builds a full-event follow-car report on channel 7 with 12.50 unpaid and a last payment one
     * minute before the recognition time.
     */
    private ApplyCarVideoVo followCar(OrderInfo orderInfo) {
        ApplyCarVideoVo vo = new ApplyCarVideoVo();
        vo.setEventSource(ApplyCarVideoVo.EVENT_SOURCE_FULL_HXZX);
        vo.setParkId(orderInfo.getParkId());
        vo.setChannelId(7L);
        vo.setOrderNum(orderInfo.getOrderNum());
        vo.setPlateNum("粤C12345");
        vo.setVideoId("video-" + orderInfo.getOrderNum());
        vo.setRecTime(now);
        vo.setLastPayTime(now - 60);
        vo.setNotPayPrice(new BigDecimal("12.50"));
        return vo;
    }

    @Test
    void aFollowingCarGetsAnArrearsRecordOnceAndAnUnreachableMonitorMarksNothing() {
        String orderNum = "F5" + System.nanoTime();
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setParkId(5L);
        orderInfo.setOrderNum(orderNum);
        orderInfo.setEnterTime(now - 3600);
        orderInfo.setNoneEnterFlag(0);
        ApplyCarVideoVo vo = followCar(orderInfo);

        // The first report creates the arrears row and returns true.
        assertTrue(followCarReportService.handle(vo, orderInfo));

        Map<String, Object> notpay = jdbc.queryForMap("SELECT * FROM order_notpay WHERE order_num = ?", orderNum);
        // total_price comes from the unpaid amount, and paid_price starts at 0. exit_time is the
        // recognition time, enter_time comes from the order, and the video id is carried through.
        assertEquals(0, new BigDecimal("12.50").compareTo((BigDecimal) notpay.get("total_price")));
        assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) notpay.get("paid_price")));
        assertEquals(now, ((Number) notpay.get("exit_time")).longValue());
        assertEquals(now - 3600, ((Number) notpay.get("enter_time")).longValue());
        assertEquals("video-" + orderNum, notpay.get("video_id"));

        // A repeat for the same order returns false and leaves one row.
        assertFalse(followCarReportService.handle(vo, orderInfo));
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM order_notpay WHERE order_num = ?", Integer.class, orderNum));

        orderInfo.setOrderNum(orderNum + "M");
        vo.setOrderNum(orderNum + "M");
        // With event source 1 and a fresh serial number, handling returns false and no arrears row
        // exists for the new order number.
        vo.setEventSource(1);
        vo.setSn("SN5-mor-" + System.nanoTime());
        assertFalse(followCarReportService.handle(vo, orderInfo));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM order_notpay WHERE order_num = ?", Integer.class, orderNum + "M"));
    }

    @Test
    void aFollowCarReportRepeatedAfterItsLockKeepsOneArrearsRowThatTheFeeQueryFinds() {
        FeeTestData data = new FeeTestData(ctx, 1);
        // The fee test data's park config gets exit pay type 1. A recovery window from 2000 to
        // 2999 is inserted for the park.
        data.parkConfig.setExitpayType(1);
        parkConfigDao.updateById(data.parkConfig);
        jdbc.update("INSERT INTO ice_park_recovery (park_id, start_time, end_time) VALUES (?, '2000-01-01', '2999-12-31')", data.park.getId());
        // The plate suffix is the last five characters of the test data key, so it differs between
        // runs.
        String plateNum = "粤F" + data.key.substring(data.key.length() - 5);
        OrderInfo orderInfo = data.order(plateNum, now - 3600);

        assertTrue(followCarReportService.handle(followCar(orderInfo), orderInfo));
        // Deleting this key for the order makes the second call go past it. The call still returns
        // false because the open arrears row already exists.
        redisTemplate.delete("mor:follow:last:" + orderInfo.getOrderNum());
        assertFalse(followCarReportService.handle(followCar(orderInfo), orderInfo), "the open arrears is found and kept");

        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM order_notpay WHERE order_num = ? AND status = 1", Integer.class,
                orderInfo.getOrderNum()));
        QueryOrderFeeRequest byPlate = new QueryOrderFeeRequest();
        byPlate.setPlateNum(plateNum);
        // The not-paid query finds the arrears by plate for this park and reports the sum as the
        // string "12.50".
        QueryOrderFeeResponse fee = queryOrderFeeService.queryNotPay(byPlate, data.parkConfig, data.park);
        assertEquals(1, fee.getNotPayDetails().size());
        assertEquals(orderInfo.getOrderNum(), fee.getNotPayDetails().get(0).getOrderNum());
        assertEquals("12.50", fee.getSumPrice());
    }
}
