/*
 * Spring Boot integration tests for the order query methods. Each test seeds its own park, orders
 * and related rows with JdbcTemplate through the OrderTestSupport helpers, then calls
 * OrderService, OrderServiceImpl or OrderCarInfoService and checks the results against those rows.
 * Times are epoch seconds from now(), and orders are closed by writing order_info directly, so
 * every expected duration and time window can be worked out from the seeded values. Tests share
 * only the database, and their random park codes and plates keep their rows apart.
 */
package com.ellerix.park.service.order;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerix.cloudcenter.api.order.OrderCarInfoService;
import com.ellerix.cloudcenter.api.order.OrderService;
import com.ellerix.cloudcenter.domain.order.ModifyCarDto;
import com.ellerix.cloudcenter.domain.order.OrderVO;
import com.ellerix.cloudcenter.domain.request.OrderQueryRequest;
import com.ellerix.cloudcenter.domain.response.EnterCarDto;
import com.ellerix.cloudcenter.domain.response.ExitCarDto;
import com.ellerix.cloudcenter.domain.response.MonthOrderDto;
import com.ellerix.cloudcenter.domain.response.OrderDto;
import com.ellerix.common.utils.DateTools;
import com.ellerix.order.domain.entity.OrderAfterPay;
import com.ellerix.order.domain.entity.OrderCarInfo;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderSonCarInfo;
import com.ellerix.order.domain.entity.OrderSonInfo;
import com.ellerix.park.rpc.VipTestData;
import com.ellerix.park.service.order.impl.OrderServiceImpl;
import com.ellerix.third.utils.DateRangeUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class OrderQueriesTest extends OrderTestSupport {

    @Autowired
    private OrderService orderService;
    /**
     * Some methods are called through the OrderService interface and others through this
     * implementation bean.
     */
    @Autowired
    private OrderServiceImpl orderServiceImpl;
    @Autowired
    private OrderCarInfoService orderCarInfoService;

    /**
     * Closes an order by writing service_status 2 and the exit time straight into order_info,
     * without the service's exit flow, so each test sets the exact parking time.
     */
    private void leave(String orderNum, long exitTime) {
        jdbc.update("UPDATE order_info SET service_status = 2, exit_time = ? WHERE order_num = ?", exitTime, orderNum);
    }

    /**
     * Multiplies epoch seconds by 1000 for DateTools.getFormat, giving the string form taken by
     * the query methods that accept a time as text.
     */
    private static String time(long seconds) {
        return DateTools.getFormat(seconds * 1000);
    }

    @Test
    void exitedOrdersAreListedByCardOwnerParkingTimeAndTimeRange() {
        Park park = park(0, 2);
        String owner = "车主" + uid();
        String cardPlate = plate();
        String otherPlate = plate();
        // The month card belongs to a random owner and is linked only to cardPlate through
        // month_plate, so a card-owner query can match no other order.
        long monthId = VipTestData.insert(jdbc, "INSERT INTO month_info (park_id, card_owner, card_status, delete_status) VALUES (?, ?, 1, 0)",
                park.id, owner);
        jdbc.update("INSERT INTO month_plate (month_id, park_id, plate_num) VALUES (?, ?, ?)", monthId, park.id, cardPlate);
        // The card order parks from now-3600 to now-600, which is 3000 seconds. The other order
        // parks from now-3000 to now-300, which is 2700 seconds.
        String card = order(park.id, cardPlate, now() - 3600, null, null);
        leave(card, now() - 600);
        String other = order(park.id, otherPlate, now() - 3000, null, null);
        leave(other, now() - 300);
        OrderQueryRequest query = new OrderQueryRequest();
        query.setParkCode(park.code);
        query.setCardOwner(owner);
        query.setPageNo(1);
        query.setPageSize(10);

        List<ExitCarDto> byOwner = orderService.getExitCarList(query).getData();
        assertEquals(1, byOwner.size());
        assertEquals(card, byOwner.get(0).getOrderNo());
        // The month is formatted as yyyy/MM from today. The expected list puts the other order's
        // 2700 seconds before the card order's 3000.
        List<Long> parkTimes = orderServiceImpl.countParkingTime(String.valueOf(park.id), 0, new SimpleDateFormat("yyyy/MM").format(new Date()))
                .getData().stream().map(ExitCarDto::getParkTime).collect(Collectors.toList());
        assertEquals(Arrays.asList(2700L, 3000L), parkTimes);
        // The window now-700 to now-500 holds the card order's exit at now-600 but not the other's
        // exit at now-300.
        List<OrderInfo> exited = orderServiceImpl.selectExitOrderBy(park.id, now() - 700, now() - 500).getData();
        assertEquals(Collections.singletonList(card), exited.stream().map(OrderInfo::getOrderNum).collect(Collectors.toList()));
        // Only the other order's entry at now-3000 falls within now-3100 to now-2900. The next
        // call widens the window to now-4000 to now and narrows it by plate to the card order.
        assertEquals(other, orderServiceImpl.selectListByParam(park.id, now() - 3100, now() - 2900, null).getData().get(0).getOrderNum());
        assertEquals(1, orderServiceImpl.selectListByParam(park.id, now() - 4000, now(), cardPlate).getData().size());
    }

    @Test
    void afterPayRecordsAreListedByStatusTypeAndTimeAndFoundByTradeNo() {
        // A random six-digit type keeps this record apart from any other after-pay rows when the
        // lists are filtered by type.
        int type = Integer.parseInt(uid());
        OrderInfo orderInfo = new OrderInfo().setOrderNum("AP" + uid()).setPlateNum(plate()).setPaidPrice("5").setDiscountPrice("1");
        String tradeNo = orderServiceImpl.addOrderAfterPay(1L, orderInfo, type).getData();

        List<OrderAfterPay> open = orderServiceImpl.selectAfterPayList(0, type).getData();
        assertEquals(1, open.size());
        assertEquals(tradeNo, open.get(0).getTradeNo());
        // The total is the paid 5 plus the discount 1.
        assertEquals("6.0", open.get(0).getTotalPrice());
        // A cut-off one minute ahead includes the record just added, and one an hour back leaves
        // it out.
        assertEquals(1, orderServiceImpl.selectAfterPayLists(0, type, time(now() + 60)).getData().size());
        assertEquals(0, orderServiceImpl.selectAfterPayLists(0, type, time(now() - 3600)).getData().size());
        assertEquals(orderInfo.getPlateNum(), orderServiceImpl.getOrderAfterPayByTradeNo(tradeNo, 0).getData().getPlateNum());
        // The record was just added with status 0, so looking it up under status 2 gives code 404.
        assertEquals("404", orderServiceImpl.getOrderAfterPayByTradeNo(tradeNo, 2).getCode());
    }

    @Test
    void ordersMovedToTheQuarterHistoryAreFoundAndUpdated() {
        Park park = park(0, 2);
        // The first name from the current quarter's range is used as the quarter tag on both
        // history rows.
        String quarter = DateRangeUtils.getYearQuarterRangeTableName(new Date()).get(0);
        String orderNum = "H" + uid() + uid();
        String localOrderNum = "L" + uid();
        String plateNum = plate();
        // One id is used for both the history order row and its car-info row. The large base keeps
        // it far from ids that the tables generate themselves.
        long carInfoId = 9_000_000_000L + Long.parseLong(uid());
        jdbc.update("INSERT INTO order_info_history (id, quarter, order_num, local_order_num, park_id, plate_num, enter_time, service_status,"
                + " create_time) VALUES (?, ?, ?, ?, ?, ?, ?, 1, NOW())", carInfoId, quarter, orderNum, localOrderNum, park.id, plateNum, now() - 7200);
        jdbc.update("INSERT INTO order_car_info_history (id, quarter, order_num, enter_no) VALUES (?, ?, ?, '入口')", carInfoId, quarter, orderNum);
        // A live order in order_info, so the batch lookup must combine the live table and the
        // history table.
        String live = order(park.id, plate(), now(), null, null);

        assertEquals(plateNum, orderServiceImpl.findWithHistoryByOrderNum(orderNum).getData().getPlateNum());
        assertEquals(2, orderService.findWithHistoryByOrderNums(Arrays.asList(orderNum, live), Collections.singletonList(quarter)).size());
        assertEquals(orderNum, orderService.getByLocalOrderNumWithHistory(park.id, localOrderNum).getOrderNum());
        assertEquals("入口", orderCarInfoService.getByOrderNumWithHistory(orderNum).getEnterNo());

        OrderInfo exit = new OrderInfo().setOrderNum(orderNum).setParkId(park.id).setPlateNum(plateNum).setServiceStatus(2)
                .setExitTime(now()).setCreateTime(new Date());
        assertEquals(1, orderService.updateOrderWithPush(exit).getData());
        // count returns the single integer column, so this reads the history row's service_status
        // and expects the 2 written by updateOrderWithPush.
        assertEquals(2, count("SELECT service_status FROM order_info_history WHERE order_num = ?", orderNum));
        assertEquals(1, orderCarInfoService.updateByIdWithHistory(new OrderCarInfo().setId(carInfoId).setExitNo("出口")));
        assertEquals("出口", row("SELECT exit_no FROM order_car_info_history WHERE id = ?", carInfoId).get("exit_no"));
    }

    @Test
    void liveCountsSurplusMaxIdPlatesAlarmsAndModifyRecords() {
        Park park = park(0, 2);
        String oilPlate = plate();
        // This plate uses the 京D prefix instead of plate()'s 京T. The assertions expect it to be
        // the park's one charge car and the only plate returned for type 1, while the 京T oil plate
        // is the one oil car.
        String chargePlate = "京D" + uid();
        String oil = order(park.id, oilPlate, now() - 100, null, null);
        String charge = order(park.id, chargePlate, now() - 50, null, null);
        String left = order(park.id, plate(), now() - 200, null, null);
        leave(left, now());
        // The oil and left orders were created two hours ago and the charge order now. With a
        // cut-off half an hour back, only the oil order is still in the park and older than the
        // cut-off, so the surplus count is 1.
        jdbc.update("UPDATE order_info SET create_time = NOW() - INTERVAL 2 HOUR WHERE order_num IN (?, ?)", oil, left);
        jdbc.update("UPDATE order_info SET create_time = NOW() WHERE order_num = ?", charge);
        // The made-plate row for the oil order is created now with status 0. getAlarmPlateList is
        // expected to return it when the start time is a minute ago.
        jdbc.update("INSERT INTO ice_made_plate (park_id, order_num, plate_num, new_plate_num, create_time, status) VALUES (?, ?, ?, 'x', ?, 0)",
                park.id, oil, oilPlate, time(now()));
        long recordId = VipTestData.insert(jdbc, "INSERT INTO order_modify_record (park_id, order_num, action, before_modify, after_modify)"
                + " VALUES (?, ?, 1, 'a', 'b')", park.id, oil);

        assertEquals(1, orderService.getChargeLiveCount(park.id));
        assertEquals(1, orderService.getOilLiveCount(park.id));
        assertEquals(1, orderServiceImpl.getSurplusCount(park.id, time(now() - 1800)).getData());
        List<OrderVO> surplus = orderServiceImpl.getSurplusList(park.id, time(now() - 1800)).getData();
        assertEquals(oil, surplus.get(0).getOrderNum());
        // A two-second tolerance, because now() is read again here.
        assertEquals(now() - 100, surplus.get(0).getEnterTime(), 2);
        assertEquals("200", orderServiceImpl.findTheMaxIdByDate(park.id, time(now() - 3 * 3600), time(now() + 60)).getCode());
        // A day in 2000 holds no orders, so no maximum id is found.
        assertEquals("404", orderServiceImpl.findTheMaxIdByDate(park.id, "2000-01-01 00:00:00", "2000-01-02 00:00:00").getCode());
        assertEquals(Collections.singletonList(chargePlate), orderServiceImpl.getLiveCarPlateNums(park.id, 1));
        List<EnterCarDto> alarms = orderServiceImpl.getAlarmPlateList(park.code, new Date((now() - 60) * 1000), null).getData();
        assertEquals(1, alarms.size());
        assertEquals(oil, alarms.get(0).getOrderNum());
        assertEquals(oilPlate, alarms.get(0).getPlateNumber());
        assertEquals("b", orderService.selectModifyRecordById(recordId).getData().getAfterModify());
    }

    @Test
    void plateCorrectionFreesTheSubOrderSpaceAndSubOrderCarInfosGetTheirIds() {
        Park park = park(1, 2);
        long region = region(park.id, 0, 1);
        String plateNum = plate();
        String inPark = order(park.id, plateNum, now() - 600, null, null);
        // has_son marks inPark as having the sub-order below. The sub-order holds a space in the
        // region, which starts with 10 free.
        jdbc.update("UPDATE order_info SET has_son = 1 WHERE order_num = ?", inPark);
        long sonId = VipTestData.insert(jdbc, "INSERT INTO order_son_info (order_num, park_id, region_id, plate_num, type, enter_time, service_status)"
                + " VALUES (?, ?, ?, ?, 1, ?, 1)", inPark, park.id, region, plateNum, now() - 600);
        // The misread order is corrected to inPark's plate. The service is then expected to set
        // both inPark and its sub-order to status 3 and to give the region's space back, taking
        // real_free_park from 10 to 11.
        String misread = order(park.id, plate(), now() - 300, null, null);
        ModifyCarDto dto = new ModifyCarDto();
        dto.setOrderNum(misread);
        dto.setAction(1);
        dto.setModifyType(1);
        dto.setOldVal("x");
        dto.setNewVal(plateNum);

        assertEquals("200", orderService.modifyCar(dto).getCode());
        assertEquals(3, count("SELECT service_status FROM order_info WHERE order_num = ?", inPark));
        assertEquals(3, count("SELECT service_status FROM order_son_info WHERE id = ?", sonId));
        assertEquals(11, count("SELECT real_free_park FROM park_region WHERE id = ?", region));

        OrderSonInfo son = new OrderSonInfo();
        son.setId(sonId);
        son.setOrderNum(inPark);
        OrderSonCarInfo carInfo = new OrderSonCarInfo();
        // The car info is built without a sub-order id. The test expects it to be saved with
        // order_son_id equal to the sub-order's id.
        carInfo.setOrderNum(inPark).setEnterNo("子入口");
        orderServiceImpl.saveOrderSonCarInfos(Collections.singletonList(son), Collections.singletonList(carInfo));
        assertEquals("子入口", row("SELECT enter_no FROM order_son_car_info WHERE order_son_id = ?", sonId).get("enter_no"));
    }

    @Test
    void miniProgramMonthOrdersAreListedByUserPlateAndTimeAndDetailed() {
        Park park = park(0, 2);
        int mpUserId = Integer.parseInt(uid());
        String plateNum = plate();
        // The record's plate_num holds two plates separated by a comma, and the query names only
        // the second. The pay_money of 300 is expected back as a paid price of 300.0.
        long recordId = VipTestData.insert(jdbc, "INSERT INTO month_record (park_id, plate_num, card_owner, start_time, end_time, pay_money,"
                + " create_time) VALUES (?, ?, '张三', '2026-01-01', '2026-02-01', 300, NOW())", park.id, plate() + "," + plateNum);
        long monthOrderId = VipTestData.insert(jdbc, "INSERT INTO month_order (month_record_id, trade_no, pay_method, mp_user_id) VALUES (?, ?, 2, ?)",
                recordId, "MT" + recordId, mpUserId);
        OrderQueryRequest query = new OrderQueryRequest();
        query.setType(2);
        query.setMpUserId(mpUserId);
        query.setPlateNumber(plateNum);
        query.setStartTime(new Date((now() - 3600) * 1000));
        query.setEndTime(new Date((now() + 3600) * 1000));
        query.setPageNo(1);
        query.setPageSize(10);

        List<OrderDto> orders = orderServiceImpl.getMpOrderList(query).getData();
        assertEquals(1, orders.size());
        assertEquals(monthOrderId, orders.get(0).getId());
        assertEquals("订单测试" + park.code, orders.get(0).getParkName());
        assertEquals(300.0, Double.parseDouble(orders.get(0).getPaidPrice()));
        // An end time half an hour back falls before the record's create_time of NOW(), so nothing
        // matches and code 404 is returned.
        query.setEndTime(new Date((now() - 1800) * 1000));
        assertEquals("404", orderServiceImpl.getMpOrderList(query).getCode());
        // Type 2 is the same type the list query used, and the detail for it is cast to
        // MonthOrderDto.
        MonthOrderDto detail = (MonthOrderDto) orderServiceImpl.getMpOrderDetail(2, monthOrderId).getData();
        assertEquals("MT" + recordId, detail.getTradeNo());
        assertEquals("张三", detail.getCardOwner());
        assertTrue(detail.getPlateNum().contains(plateNum));
    }
}
