package com.ellerix.park.service.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerix.cloudcenter.domain.vo.ApplyCarVideoVo;
import com.ellerix.order.domain.entity.OrderInfo;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class FollowCarReportServiceTest {

    @Autowired
    private FollowCarReportService followCarReportService;
    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void aFollowingCarGetsAnArrearsRecordOnceAndAnUnreachableMonitorMarksNothing() {
        long now = System.currentTimeMillis() / 1000;
        String orderNum = "F5" + System.nanoTime();
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setParkId(5L);
        orderInfo.setOrderNum(orderNum);
        orderInfo.setEnterTime(now - 3600);
        orderInfo.setNoneEnterFlag(0);
        ApplyCarVideoVo vo = new ApplyCarVideoVo();
        vo.setEventSource(ApplyCarVideoVo.EVENT_SOURCE_FULL_HXZX);
        vo.setParkId(5L);
        vo.setChannelId(7L);
        vo.setOrderNum(orderNum);
        vo.setPlateNum("粤C12345");
        vo.setVideoId("video-" + orderNum);
        vo.setRecTime(now);
        vo.setLastPayTime(now - 60);
        vo.setNotPayPrice(new BigDecimal("12.50"));

        assertTrue(followCarReportService.handle(vo, orderInfo));

        Map<String, Object> notpay = jdbc.queryForMap("SELECT * FROM order_notpay WHERE order_num = ?", orderNum);
        assertEquals(0, new BigDecimal("12.50").compareTo((BigDecimal) notpay.get("total_price")));
        assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) notpay.get("paid_price")));
        assertEquals(now, ((Number) notpay.get("exit_time")).longValue());
        assertEquals(now - 3600, ((Number) notpay.get("enter_time")).longValue());
        assertEquals("video-" + orderNum, notpay.get("video_id"));

        assertFalse(followCarReportService.handle(vo, orderInfo));
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM order_notpay WHERE order_num = ?", Integer.class, orderNum));

        orderInfo.setOrderNum(orderNum + "M");
        vo.setOrderNum(orderNum + "M");
        vo.setEventSource(1);
        vo.setSn("SN5-mor-" + System.nanoTime());
        assertFalse(followCarReportService.handle(vo, orderInfo));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM order_notpay WHERE order_num = ?", Integer.class, orderNum + "M"));
    }
}
