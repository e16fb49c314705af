/*
 * Runs the order fee query service in a full Spring Boot context against the real database, Redis
 * and MQTT broker. FeeTestData builds a fresh park, config, region and orders for each test, and
 * raw JDBC inserts add month cards, VIP rows, arrears, inner-area sub-orders and authorisations.
 * Each test seeds rows, calls queryOrderFee or one of its sibling entry points, then checks the
 * returned amounts and the Redis keys the service leaves behind. Amounts come back as strings, so
 * assertions pin exact formatting such as "8" against "12.50". The PNC test plays the park over
 * MQTT and answers the service's downlinks through Redis.
 */
package com.ellerix.park.service.order.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerix.basics.dao.park.ParkConfigDao;
import com.ellerix.basics.dao.park.ParkDao;
import com.ellerix.basics.domain.entity.park.ParkChargeconfig;
import com.ellerix.cloudcenter.api.fee.QueryOrderFeeService;
import com.ellerix.cloudcenter.domain.request.QueryOrderFeeRequest;
import com.ellerix.cloudcenter.domain.request.pnc.EtcPayStatusRequest;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.cloudcenter.domain.response.pnc.EtcPayStatusResponse;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.order.dao.OrderDiscountDao;
import com.ellerix.order.dao.OrderInfoDao;
import com.ellerix.order.domain.entity.OrderDiscount;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.rpc.VipTestData;
import com.ellerix.park.service.charge.FeeTestData;
import com.ellerix.third.utils.RedisUtils;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Each test makes its own park through FeeTestData, and plates, codes and order numbers are built
 * from data.key, so rows left in the shared database by one test do not match another test's
 * lookups.
 */
@SpringBootTest
class QueryOrderFeeServiceImplTest {

    @Autowired
    private QueryOrderFeeService queryOrderFeeService;
    @Autowired
    private ApplicationContext ctx;
    @Autowired
    private OrderDiscountDao orderDiscountDao;
    @Autowired
    private ParkConfigDao parkConfigDao;
    @Autowired
    private ParkDao parkDao;
    @Autowired
    private OrderInfoDao orderInfoDao;
    @Autowired
    private CacheHandle cacheHandle;
    @Autowired
    private StringRedisTemplate redisTemplate;
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    /**
     * Broker address and downlink topic prefix come from the application's own properties; the PNC
     * test relies on subscribing under pubTopic/<parkCode>/ to see what the service publishes.
     */
    @Value("${mqtt.brokerUrl}")
    private String brokerUrl;
    @Value("${mqtt.pubTopic}")
    private String pubTopic;

    /**
     * Exit time is in seconds, the same unit as the ENTER_TIME offsets below: 3 * 3600 + 600 comes
     * back as a parkTime of 11400.
     */
    private static QueryOrderFeeRequest request(String orderNum, long exitTime) {
        QueryOrderFeeRequest request = new QueryOrderFeeRequest();
        request.setOrderNum(orderNum);
        request.setExitTime(exitTime);
        return request;
    }

    @Test
    void pricesACameraParkOrderThroughTheFeeChainWithItsCoupon() {
        FeeTestData data = new FeeTestData(ctx, 1);
        data.naturalDayRule("N" + data.key, true, 2f, 60, 15, 20f);
        // Only the last five characters of the key go after the province prefix, so the plate
        // stays short and still changes from test to test.
        OrderInfo order = data.order("粤A" + data.key.substring(data.key.length() - 5), FeeTestData.ENTER_TIME);
        // A merchant coupon worth 3 bound to this order by park id and order number; with type 3
        // and from 1, the service reports it as merchantDiscountPrice in the assertions below.
        OrderDiscount coupon = new OrderDiscount();
        coupon.setParkId(data.park.getId());
        coupon.setOrderNum(order.getOrderNum());
        coupon.setDiscountNo("DC" + data.key);
        coupon.setType(3);
        coupon.setFrom(1);
        coupon.setStatus(0);
        coupon.setDelFlag(0);
        coupon.setAmount("3");
        coupon.setSendTime(new Date());
        orderDiscountDao.insert(coupon);

        // 3 h 10 min: four started hours at 2 each, less the 3 coupon
        ObjectResponse<QueryOrderFeeResponse> response = queryOrderFeeService.queryOrderFee(
                request(order.getOrderNum(), FeeTestData.ENTER_TIME + 3 * 3600 + 600));

        // Trace: 11400 s is 3 h 10 min, which makes four 60-minute units; 4 x 2 = 8 in total, less
        // the 3 coupon leaves 5 unpaid. Status 2 marks a fee that is due, against 1 in the free
        // case further down.
        assertEquals("200", response.getCode());
        QueryOrderFeeResponse fee = response.getData();
        assertEquals("8", fee.getTotalAmount());
        assertEquals("3", fee.getDiscountPrice());
        assertEquals("5", fee.getUnpayPrice());
        assertEquals("3", fee.getMerchantDiscountPrice());
        assertEquals(2, fee.getStatus());
        assertEquals(11400L, fee.getParkTime());
        // The chosen coupon number is cached under discount:<parkId>:<orderNum> and its detail
        // sits in a pay:discount hash field; the per-order query lock must be gone once the call
        // has returned.
        String orderKey = data.park.getId() + ":" + order.getOrderNum();
        assertEquals("DC" + data.key, redisTemplate.opsForValue().get("discount:" + orderKey));
        assertNotNull(redisTemplate.opsForHash().get("pay:discount:" + orderKey, "merchantCoupons"));
        assertFalse(redisTemplate.hasKey("lock:queryFee:" + order.getOrderNum()));

        // within the 15 free minutes nothing is due
        QueryOrderFeeResponse free = queryOrderFeeService.queryOrderFee(request(order.getOrderNum(), FeeTestData.ENTER_TIME + 600)).getData();
        assertEquals(1, free.getStatus());
        assertEquals("0", free.getTotalAmount());

        // An empty request answers 400, while a well-formed order number that matches no order
        // answers 402.
        assertEquals("400", queryOrderFeeService.queryOrderFee(new QueryOrderFeeRequest()).getCode());
        assertEquals("402", queryOrderFeeService.queryOrderFee(request("NONE" + data.key, FeeTestData.ENTER_TIME)).getCode());
    }

    @Test
    void monthCardsMakeTheStayFreeAndVipTypesDiscountIt() {
        FeeTestData data = new FeeTestData(ctx, 1);
        data.naturalDayRule("N" + data.key, true, 2f, 60, 15, 20f);
        long exitTime = FeeTestData.ENTER_TIME + 3 * 3600 + 600;
        String monthPlate = "粤M" + data.key.substring(data.key.length() - 5);
        // Month card chain: a product of card type 1, a card with status 1 and delete status 0
        // valid through March 2026, and the plate bound to that card; with it the same 3 h 10 min
        // stay prices at 0 with status 1.
        long productId = insert("INSERT INTO month_product (park_id, card_type) VALUES (?, 1)", data.park.getId());
        long monthId = insert("INSERT INTO month_info (park_id, product_id, plot_count, start_time, end_time, card_status, delete_status)"
                + " VALUES (?, ?, 1, ?, ?, 1, 0)", data.park.getId(), productId,
                Timestamp.valueOf(LocalDateTime.of(2026, 3, 1, 0, 0)), Timestamp.valueOf(LocalDateTime.of(2026, 3, 31, 0, 0)));
        insert("INSERT INTO month_plate (month_id, park_id, plate_num) VALUES (?, ?, ?)", monthId, data.park.getId(), monthPlate);
        OrderInfo monthCar = data.order(monthPlate, FeeTestData.ENTER_TIME);

        QueryOrderFeeResponse monthFee = queryOrderFeeService.queryOrderFee(request(monthCar.getOrderNum(), exitTime)).getData();
        assertEquals(1, monthFee.getStatus());
        assertEquals("0", monthFee.getTotalAmount());

        String vipPlate = "粤V" + data.key.substring(data.key.length() - 5);
        // VIP type 1 with amount '8' acts as a rate on the fee: 8 x 0.8 = 6.4 still owed and 1.6
        // reported as the VIP discount, with the detail cached in the vipCoupons field.
        long vipTypeId = insert("INSERT INTO vip_type (name, type, amount) VALUES ('八折', 1, '8')");
        long vipId = insert("INSERT INTO vip_info (park_id, vip_type_id, start_time, end_time, status) VALUES (?, ?, ?, ?, 1)",
                data.park.getId(), vipTypeId, Timestamp.valueOf(LocalDateTime.now().minusDays(1)), Timestamp.valueOf(LocalDateTime.now().plusDays(1)));
        insert("INSERT INTO vip_plate (vip_id, plate_num) VALUES (?, ?)", vipId, vipPlate);
        OrderInfo vipCar = data.order(vipPlate, FeeTestData.ENTER_TIME);

        QueryOrderFeeResponse vipFee = queryOrderFeeService.queryOrderFee(request(vipCar.getOrderNum(), exitTime)).getData();
        assertEquals("8", vipFee.getTotalAmount());
        assertEquals("1.6", vipFee.getVipDiscountPrice());
        assertEquals("6.4", vipFee.getUnpayPrice());
        assertNotNull(redisTemplate.opsForHash().get("pay:discount:" + data.park.getId() + ":" + vipCar.getOrderNum(), "vipCoupons"));
    }

    @Test
    void addsThePlatesArrearsToTheFeeAndAnswersArrearsAlone() {
        FeeTestData data = new FeeTestData(ctx, 1);
        // Exit pay type 1 is saved on the config, and a recovery period from 2000 to 2999 is added
        // so that any test time falls inside it; the arrears assertions run under both settings.
        data.parkConfig.setExitpayType(1);
        parkConfigDao.updateById(data.parkConfig);
        data.naturalDayRule("N" + data.key, true, 2f, 60, 15, 20f);
        jdbcTemplate.update("INSERT INTO ice_park_recovery (park_id, start_time, end_time) VALUES (?, '2000-01-01', '2999-12-31')", data.park.getId());
        String plateNum = "粤Q" + data.key.substring(data.key.length() - 5);
        // An earlier order of the same plate one day before, with an order_notpay row of status 1
        // and 4.50 owed; the plate's arrears lookup reports this order.
        OrderInfo earlier = data.order(plateNum, FeeTestData.ENTER_TIME - 86400);
        jdbcTemplate.update("INSERT INTO order_notpay (park_id, order_num, enter_time, exit_time, status, total_price, discount_price)"
                + " VALUES (?, ?, ?, ?, 1, 4.50, 0)", data.park.getId(), earlier.getOrderNum(), FeeTestData.ENTER_TIME - 86400, FeeTestData.ENTER_TIME - 80000);
        OrderInfo order = data.order(plateNum, FeeTestData.ENTER_TIME);

        QueryOrderFeeResponse fee = queryOrderFeeService.queryOrderFeeWithNotPay(request(order.getOrderNum(), FeeTestData.ENTER_TIME + 3 * 3600 + 600)).getData();

        // The current stay still costs 8 on its own, and the sum adds the arrears: 8 + 4.50 =
        // 12.50, kept at two decimals.
        assertEquals("8", fee.getUnpayPrice());
        assertEquals(earlier.getOrderNum(), fee.getNotPayDetails().get(0).getOrderNum());
        assertEquals("4.50", fee.getTotalNotPayPrice());
        assertEquals("12.50", fee.getSumPrice());

        QueryOrderFeeRequest byPlate = new QueryOrderFeeRequest();
        byPlate.setPlateNum(plateNum);
        // A plate-only lookup reports arrears with no current stay, so unpaid is 0 and the sum
        // equals the 4.50 owed; without a plate the call throws with error code 400 instead of
        // returning a response.
        QueryOrderFeeResponse arrearsOnly = queryOrderFeeService.queryNotPay(byPlate, data.parkConfig, data.park);
        assertEquals("0", arrearsOnly.getUnpayPrice());
        assertEquals("4.50", arrearsOnly.getSumPrice());
        ResponseBodyException noPlate = assertThrows(ResponseBodyException.class,
                () -> queryOrderFeeService.queryNotPay(new QueryOrderFeeRequest(), data.parkConfig, data.park));
        assertEquals("400", noPlate.getErrCode());
    }

    @Test
    void updatesTheLanesCachedFeeWithTheChosenArrears() {
        FeeTestData data = new FeeTestData(ctx, 1);
        String parkCode = data.park.getParkCode();
        String plateNum = "粤L" + data.key.substring(data.key.length() - 5);
        // The fee cached for lane CH1 is the starting point; updateAndGetChannelFee adds the
        // chosen arrears to it and writes the result back to the same cache entry.
        QueryOrderFeeResponse laneFee = new QueryOrderFeeResponse();
        laneFee.setOrderNum("LANE" + data.key);
        laneFee.setPlateNum(plateNum);
        laneFee.setUnpayPrice("12.5");
        cacheHandle.setChannelFee(parkCode, "CH1", laneFee);
        jdbcTemplate.update("INSERT INTO order_notpay (park_id, order_num, enter_time, exit_time, status, total_price, discount_price)"
                + " VALUES (?, ?, 1, 61, 1, 8, 0), (?, ?, 1, 121, 1, 4.5, 0)",
                data.park.getId(), "NP1" + data.key, data.park.getId(), "NP2" + data.key);

        QueryOrderFeeResponse withArrears = queryOrderFeeService.updateAndGetChannelFee(parkCode, "CH1", plateNum,
                Arrays.asList("NP1" + data.key, "NP2" + data.key)).getData();

        // Trace: 8 + 4.5 gives 12.50 of arrears, and 12.5 unpaid + 12.50 gives 25.00; both arrears
        // details are now stored in the lane cache.
        assertEquals("12.50", withArrears.getTotalNotPayPrice());
        assertEquals("25.00", withArrears.getSumPrice());
        assertEquals(2, cacheHandle.getChannelFee(parkCode, "CH1").getNotPayDetails().size());
        // A null list drops the arrears again and the sum falls back to the cached 12.5 in its
        // original format; a plate that differs from the cached one throws, and a lane with
        // nothing cached answers 404.
        assertEquals("12.5", queryOrderFeeService.updateAndGetChannelFee(parkCode, "CH1", plateNum, null).getData().getSumPrice());
        assertThrows(ResponseBodyException.class, () -> queryOrderFeeService.updateAndGetChannelFee(parkCode, "CH1", plateNum + "X", null));
        assertEquals("404", queryOrderFeeService.updateAndGetChannelFee(parkCode, "CH2", plateNum, null).getCode());

        // An offline query by park code and lane returns the lane's cached fee, identified here by
        // its order number; a lane with no cached fee answers 3008.
        QueryOrderFeeRequest offline = new QueryOrderFeeRequest();
        offline.setParkCode(parkCode);
        offline.setChannelId("CH1");
        offline.setIsOffline(true);
        assertEquals("LANE" + data.key, queryOrderFeeService.queryOrderFee(offline).getData().getOrderNum());
        offline.setChannelId("CH2");
        assertEquals("3008", queryOrderFeeService.queryOrderFee(offline).getCode());
    }

    @Test
    void aParkWithAnInnerAreaChargesEachAreaByItsOwnRule() {
        FeeTestData data = new FeeTestData(ctx, 1);
        // Marks the park as having inner areas; the inner rule is bound only to the child region
        // through region_chargeconfig, while the outer rule stays on the parent region.
        data.park.setIsInterior(1);
        parkDao.updateById(data.park);
        data.naturalDayRule("OUT" + data.key, true, 2f, 60, 15, 20f);
        ParkChargeconfig innerRule = data.naturalDayRule("IN" + data.key, false, 3f, 30, 0, 30f);
        long innerRegionId = insert("INSERT INTO park_region (park_id, father_relation_id, region_code) VALUES (?, ?, ?)",
                data.park.getId(), data.region.getId(), "IN" + data.key);
        jdbcTemplate.update("INSERT INTO region_chargeconfig (park_id, region_id, license_plate_type, billtypecode) VALUES (?, ?, 0, ?)",
                data.park.getId(), innerRegionId, innerRule.getBilltypecode());
        OrderInfo order = data.order("粤N" + data.key.substring(data.key.length() - 5), FeeTestData.ENTER_TIME);
        // The order is flagged as having sub-orders: one in the outer region with no exit time,
        // and one in the inner region from ENTER_TIME + 1 h to + 2 h.
        order.setRegionId(data.region.getId());
        order.setHasSon(1);
        orderInfoDao.updateById(order);
        String sonSql = "INSERT INTO order_son_info (order_num, park_id, region_id, plate_num, type, car_type, enter_time, exit_time)"
                + " VALUES (?, ?, ?, ?, 1, 1, ?, ?)";
        jdbcTemplate.update(sonSql, order.getOrderNum(), data.park.getId(), data.region.getId(), order.getPlateNum(), FeeTestData.ENTER_TIME, null);
        jdbcTemplate.update(sonSql, order.getOrderNum(), data.park.getId(), innerRegionId, order.getPlateNum(),
                FeeTestData.ENTER_TIME + 3600, FeeTestData.ENTER_TIME + 7200);

        // outer 2 h 10 min: three hours at 2; inner 1 h: two half hours at 3
        QueryOrderFeeResponse fee = queryOrderFeeService.queryOrderFee(request(order.getOrderNum(), FeeTestData.ENTER_TIME + 3 * 3600 + 600)).getData();

        // Trace: 6 outer + 6 inner = 12, and the inner share alone is also cached under
        // sub:<orderNum>.
        assertEquals("12", fee.getTotalAmount());
        assertEquals("12", fee.getUnpayPrice());
        assertEquals(true, fee.getHasInnerAreaFee());
        assertEquals("6", redisUtils.get("sub:" + order.getOrderNum(), QueryOrderFeeResponse.class).getUnpayPrice());

        // an authorised price of 4 takes the inner share's unpaid 6 down by 2, and its total too
        jdbcTemplate.update("INSERT INTO order_auth_info (order_num, auth_status, up_price) VALUES (?, 1, '4')", order.getOrderNum());
        queryOrderFeeService.queryOrderFee(request(order.getOrderNum(), FeeTestData.ENTER_TIME + 3 * 3600 + 600));
        assertEquals("4.0", redisUtils.get("sub:" + order.getOrderNum(), QueryOrderFeeResponse.class).getTotalAmount());
    }

    @Test
    void aStayOverTwoDaysGetsTheCumulativeFreeTimeOfEachDayOnce() {
        FeeTestData data = new FeeTestData(ctx, 1);
        // Cumulative free time of 60 minutes per natural day is switched on and the rule's own
        // free minutes are 0, so only the daily allowance reduces the charge.
        data.parkConfig.setEnableNaturalDayCumulativeFree(true);
        data.parkConfig.setCumulativeFreeDuration(60);
        parkConfigDao.updateById(data.parkConfig);
        data.naturalDayRule("N" + data.key, true, 2f, 60, 0, 100f);
        OrderInfo order = data.order("粤F" + data.key.substring(data.key.length() - 5), FeeTestData.ENTER_TIME);

        // 08:00 to 09:00 the next day, an hour free on each day: 23 hours at 2
        QueryOrderFeeResponse fee = queryOrderFeeService.queryOrderFee(request(order.getOrderNum(), FeeTestData.ENTER_TIME + 25 * 3600)).getData();

        // Trace: 25 h less 2 x 60 min leaves 23 h, and 23 x 2 = 46; granting the hour only once
        // would give 48.
        assertEquals("46", fee.getTotalAmount());
    }

    @Test
    void asksThePncParkForTheFeeAndForItsEtcPayStatus() throws Exception {
        FeeTestData data = new FeeTestData(ctx, 2);
        OrderInfo order = data.order("粤P" + data.key.substring(data.key.length() - 5), FeeTestData.ENTER_TIME);
        // The local order number is what the park side knows, and both downlinks must carry it as
        // orderId.
        order.setLocalOrderNum("L" + data.key);
        orderInfoDao.updateById(order);
        // Paho delivers messages on its own thread while the test thread reads the list, so a
        // concurrent list is used.
        List<Map<String, Object>> sent = new CopyOnWriteArrayList<>();
        // The client id carries the key, so two runs never connect with the same client id.
        MqttClient park = new MqttClient(brokerUrl, "park-i12-pnc-" + data.key, new MemoryPersistence());
        park.connect();
        try {
            // Plays the park: records every downlink and, for etcPayStatus, stores a reply under
            // RESP_MSG_<messageId> for 60 seconds, from which the service reads payStatus 2.
            park.subscribe(pubTopic + "/" + data.park.getParkCode() + "/", (topic, message) -> {
                Map<String, Object> down = JsonUtils.parseMap(new String(message.getPayload()));
                sent.add(down);
                if ("etcPayStatus".equals(down.get("serviceName"))) {
                    redisUtils.set("RESP_MSG_" + down.get("messageId"), ObjectResponse.success("{\"payStatus\":2}"), 60);
                }
            });
            QueryOrderFeeRequest feeRequest = request(order.getOrderNum(), FeeTestData.ENTER_TIME + 3600);
            feeRequest.setTopic("fee-topic");

            ObjectResponse<QueryOrderFeeResponse> fee = queryOrderFeeService.queryOrderFee(feeRequest);

            // For this park the fee query is sent down rather than answered at once: the code is
            // 12002, msg holds the message id, and a MQ_RECORD_ entry for that id stays in Redis.
            assertEquals("12002", fee.getCode());
            assertTrue(redisTemplate.hasKey("MQ_RECORD_" + fee.getMsg()));
            EtcPayStatusRequest etcRequest = new EtcPayStatusRequest();
            etcRequest.setOrderId("L" + data.key);
            ObjectResponse<EtcPayStatusResponse> etc = queryOrderFeeService.etcPayStatus(etcRequest, data.park.getId(), "etc-topic");
            assertEquals(2, etc.getData().getPayStatus());
            // Downlinks arrive in call order, so index 0 is the fee query with the same message id
            // and index 1 is the ETC status request.
            Map<String, Object> feeDown = sent.get(0);
            assertEquals("queryFee", feeDown.get("serviceName"));
            assertEquals(fee.getMsg(), feeDown.get("messageId"));
            assertEquals("L" + data.key, JsonUtils.parseMap(JsonUtils.toString(feeDown.get("bizContent"))).get("orderId"));
            assertEquals("etcPayStatus", sent.get(1).get("serviceName"));
            assertEquals("L" + data.key, JsonUtils.parseMap(JsonUtils.toString(sent.get(1).get("bizContent"))).get("orderId"));
        } finally {
            // Disconnect and close in finally so a failing assertion does not leave the broker
            // connection open.
            park.disconnect();
            park.close();
        }
        // An empty request for park id -1 answers 3003.
        assertEquals("3003", queryOrderFeeService.etcPayStatus(new EtcPayStatusRequest(), -1L, "etc-topic").getCode());
    }

    /**
     * Runs the insert through VipTestData; the tests use the long it returns as the new row's id.
     */
    private long insert(String sql, Object... args) {
        return VipTestData.insert(jdbcTemplate, sql, args);
    }
}
