/*
 * Checks list, count, sum and report queries of the pay and order services against order_pay rows
 * that each test inserts itself. The pays helper seeds one park with two orders and four payments
 * around the instance time t. Each test then runs its queries over a window from an hour before t
 * to a minute after it. Amounts are compared as BigDecimal values, so 40 and 40.00 match. The
 * aisle check and the daily-sum check read their value before and after inserting one more payment
 * and check only the difference.
 */
package com.ellerix.park.service.order;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerix.cloudcenter.api.order.OrderPayService;
import com.ellerix.cloudcenter.domain.order.OrderPayWayDto;
import com.ellerix.cloudcenter.domain.order.SumOrderDatePayDto;
import com.ellerix.cloudcenter.domain.order.SumOrderPayDto;
import com.ellerix.cloudcenter.domain.order.query.OrderPayQuery;
import com.ellerix.cloudcenter.domain.request.BaseQueryRequest;
import com.ellerix.cloudcenter.domain.request.BossOrderPayRequest;
import com.ellerix.cloudcenter.domain.request.FlowRequest;
import com.ellerix.cloudcenter.domain.request.InvoiceQueryRequest;
import com.ellerix.cloudcenter.domain.request.InvoiceRequest;
import com.ellerix.cloudcenter.domain.request.OrderPayQueryRequest;
import com.ellerix.cloudcenter.domain.request.OrderQueryRequest;
import com.ellerix.cloudcenter.domain.request.ParkIncomeTopRequest;
import com.ellerix.cloudcenter.domain.request.PaywayTopRequest;
import com.ellerix.cloudcenter.domain.response.IncomeCountHourDto;
import com.ellerix.cloudcenter.domain.response.OrderDto;
import com.ellerix.cloudcenter.domain.response.OrderPayDto;
import com.ellerix.cloudcenter.domain.response.ParkIncomeTopDto;
import com.ellerix.cloudcenter.domain.response.PaywayTopDto;
import com.ellerix.cloudcenter.domain.response.StoreCardCountDto;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.order.domain.entity.OrderPay;
import com.ellerix.park.domain.dto.InvoiceParksDto;
import com.ellerix.park.rpc.VipTestData;
import com.ellerix.park.service.order.impl.OrderPayServiceImpl;
import com.ellerix.park.service.order.impl.OrderServiceImpl;
import com.ellerix.report.domain.vo.ParkPayReportVo;
import com.ellerix.third.utils.DateRangeUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/** Pay lists, sums and reports of the order and pay services on payments that each test makes. */
@SpringBootTest
class OrderPayQueriesTest extends OrderTestSupport {

    @Autowired
    private OrderPayService orderPayService;
    @Autowired
    private OrderPayServiceImpl orderPays;
    @Autowired
    private OrderServiceImpl orders;

    /**
     * These are instance fields, and JUnit 5 creates a new instance for each test by default, so
     * every test gets its own t, user and window. t is in seconds, as the multiplications by 1000
     * into Date show: from is t - 3600 and to is t + 60.
     */
    private final long t = now();
    private final Date from = new Date((t - 3600) * 1000);
    private final Date to = new Date((t + 60) * 1000);
    /**
     * Text forms of the window in yyyy-MM-dd HH:mm:ss, for the report queries that take their
     * dates as strings.
     */
    private final String fromText = text(from);
    private final String toText = text(to);
    /**
     * A numeric user id taken from uid. It is stored as each payment's user_account, is used as
     * the mini-program user and the invoice account, and is the base of every pay_aisle.
     */
    private final int user = Integer.parseInt(uid());
    private Park park;
    private String plate1;
    private String plate2;
    private String order1;
    private String order2;

    private static String text(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /** Plate 1 paid 10.00 by WeChat (total 12.00), plate 2 paid 30.00 by Alipay; an unpaid 50.00 and a cancelled 70.00. */
    private void pays() {
        // Both orders entered 1200 seconds before t, so a payment made at t - 10 gives a park time
        // of 1190.
        park = park(0, 1);
        plate1 = plate();
        plate2 = plate();
        order1 = order(park.id, plate1, t - 1200, null, null);
        order2 = order(park.id, plate2, t - 1200, null, null);
        // After the trade letter come pay_status and pay_way. A and B have status 2 and are the
        // ones summed as paid, C has status 1 and D has status 3. A uses pay way 2 and B uses pay
        // way 3.
        pay(order1, "A", 2, 2, "12.00", "10.00", "2.00", t - 20);
        pay(order2, "B", 2, 3, "30.00", "30.00", "0.00", t - 10);
        pay(order2, "C", 1, 2, "50.00", "50.00", "0.00", t - 5);
        pay(order1, "D", 3, 2, "70.00", "70.00", "0.00", t - 5);
    }

    /**
     * The trade number is the letter followed by the order number, for example A plus order1.
     * pay_aisle is user + trade.charAt(0), an int plus a char, so A gives user + 65 and each
     * letter gives a different number.
     */
    private long pay(String orderNum, String trade, int status, int payWay, String total, String paid, String discount, long payTime) {
        return VipTestData.insert(jdbc, "INSERT INTO order_pay (trade_no, order_num, park_id, pay_status, pay_way, pay_channel, pay_type,"
                        + " total_price, paid_price, discount_price, pay_time, user_account, pay_aisle) VALUES (?, ?, ?, ?, ?, 1, 2, ?, ?, ?, ?, ?, ?)",
                trade + orderNum, orderNum, park.id, status, payWay, total, paid, discount, payTime, String.valueOf(user), user + trade.charAt(0));
    }

    /**
     * compareTo ignores scale, so 40.00 equals 40.0. actual goes through String.valueOf first, so
     * a Double, a BigDecimal or a String all work.
     */
    private static void assertAmount(String expected, Object actual) {
        assertEquals(0, new BigDecimal(expected).compareTo(new BigDecimal(String.valueOf(actual))), expected + " vs " + actual);
    }

    @Test
    void payListCountsAndSumsOfThePark() {
        pays();
        OrderPayQueryRequest request = new OrderPayQueryRequest();
        request.setParkCode(park.code);
        request.setStartTime(from);
        request.setEndTime(to);
        request.setType(Collections.singletonList(1));
        request.setPageNo(1);
        request.setPageSize(10);

        List<OrderPayDto> list = orderPays.getOrderPayList(request).getData();
        // Only the two status-2 payments are listed, newest first: B at t - 10 comes before A at t
        // - 20.
        assertEquals(Arrays.asList("B" + order2, "A" + order1), list.stream().map(OrderPayDto::getTradeNo).collect(Collectors.toList()));
        assertEquals(plate2, list.get(0).getPlateNumber());
        assertEquals("订单测试" + park.code, list.get(0).getParkName());
        // B was paid at t - 10 on an order entered at t - 1200, and 1200 - 10 = 1190 seconds.
        assertEquals(1190L, list.get(0).getParkTime(), "pay time minus entry");
        Map<String, Object> counted = orderPays.countOrderPayList(request).getData();
        assertEquals(2, counted.get("count"));
        // The sum is 10.00 from A plus 30.00 from B; C and D add nothing.
        assertAmount("40.00", counted.get("paidPrice"));

        // The first query is narrowed only by the list holding 1 and sums the same 40.00. The
        // second is given plate2 and 3 and matches only B's 30.00.
        assertAmount("40.00", orderPays.getTempPayAmount(park.id, t - 3600, t, null, null, null, null, null, null,
                Collections.singletonList(1), null, null).getData());
        assertAmount("30.00", orderPays.getTempPayAmount(park.id, t - 3600, t, Collections.singletonList(2), plate2, 3, null, null, null,
                null, null, null).getData());

        BaseQueryRequest page = new BaseQueryRequest();
        page.setPageNo(1);
        page.setPageSize(1);
        page.setStartTime(from);
        page.setEndTime(to);
        // With a page size of 1 the page holds one payment, but the total still counts both paid
        // ones.
        assertEquals(2, orderPays.getOrderPayList(park.id, page).getData().getTotal());

        // The first row splits the paid amounts by pay way: A's 10.00 under WeChat and B's 30.00
        // under Alipay.
        OrderPayWayDto today = orderPays.countTemPayType(String.valueOf(park.id), 3, null).getData().get(0);
        assertEquals(10.0, today.getWxPrice());
        assertEquals(30.0, today.getAliPrice());
    }

    @Test
    void incomeReportsOfTheParks() {
        pays();
        // A second park gets one paid 5.00 payment with pay way 2 at t - 30. Its order number is E
        // plus order1, and no order row is created for it.
        long other = park(0, 1).id;
        jdbc.update("INSERT INTO order_pay (trade_no, order_num, park_id, pay_status, pay_way, paid_price, discount_price, pay_time)"
                + " VALUES (?, ?, ?, 2, 2, '5.00', '0.00', ?)", "E" + order1, "E" + order1, other, t - 30);
        String parks = park.id + "," + other;
        FlowRequest flow = new FlowRequest();
        flow.setParkIdList(String.valueOf(park.id));
        flow.setStartTime(t - 3600);
        flow.setEndTime(t);

        // The flow request names only the first park, so only its 40.00 is counted.
        assertAmount("40.00", orderPays.incomeDetail(flow).getData().get(0).getTotalIncome());
        ParkIncomeTopRequest top = new ParkIncomeTopRequest();
        top.setParkIdList(parks);
        List<ParkIncomeTopDto> parkTop = orderPays.parkIncomeTop(top).getData();
        // Parks rank by income, 40.00 before 5.00.
        assertEquals(Arrays.asList(park.id, other), parkTop.stream().map(ParkIncomeTopDto::getParkId).collect(Collectors.toList()));
        assertAmount("40.00", parkTop.get(0).getTotalIncome());
        PaywayTopRequest wayTop = new PaywayTopRequest();
        wayTop.setParkIdList(parks);
        // Alipay ranks first with B's 30.00. Pay way 2 comes second with 10.00 from A plus 5.00
        // from the other park, 15.00 in all.
        List<PaywayTopDto> ways = orderPays.paywayTop(wayTop).getData();
        assertEquals("支付宝", ways.get(0).getPayWayName());
        assertAmount("15.00", ways.get(1).getTotalIncome());

        // Grouped by pay way name over both parks in the text window, the same split appears:
        // 15.00 under 微信 and 30.00 under 支付宝.
        Map<String, BigDecimal> byWay = orderPays.countReportPay(parks, fromText, toText).getData().stream()
                .collect(Collectors.toMap(w -> w.getPayWayName(), w -> w.getTotalPayCount()));
        assertAmount("15.00", byWay.get("微信"));
        assertAmount("30.00", byWay.get("支付宝"));
        SumOrderPayDto summary = orderPays.summaryReportPay(String.valueOf(park.id), fromText, toText).getData();
        assertAmount("40.00", summary.getPaidPrice());
        // The total price adds the totals of the paid payments, 12.00 from A and 30.00 from B,
        // giving 42.00 against 40.00 paid.
        assertAmount("42.00", summary.getTotalPrice());
        assertEquals(2, summary.getTotalCount());

        // Both hourly queries are summed over all their buckets: 40.00 plus the other park's 5.00
        // gives 45.00.
        for (ObjectResponse<List<IncomeCountHourDto>> hours : Arrays.asList(orderPays.countTodayIncome(parks), orderPays.count24HoursIncome(parks))) {
            assertAmount("45.00", hours.getData().stream().map(IncomeCountHourDto::getTotalPaidPrice).reduce(BigDecimal.ZERO, BigDecimal::add));
        }

        // The monthly and yearly lists take only a date range, so their rows are picked out by
        // park id. The daily row is labelled yyyy-MM-dd, and the monthly row by the first seven
        // characters, yyyy-MM.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(t * 1000));
        ParkPayReportVo dayRow = orderPays.getMonthPayList(fromText, toText).getData().stream()
                .filter(r -> r.getParkId() == park.id).findFirst().get();
        assertEquals(day, dayRow.getPayDate());
        assertAmount("40.00", dayRow.getPaidPrice());
        ParkPayReportVo monthRow = orderPays.getYearPayList(fromText, toText).getData().stream()
                .filter(r -> r.getParkId() == other).findFirst().get();
        assertEquals(day.substring(0, 7), monthRow.getPayDate());
        assertAmount("5.00", monthRow.getPaidPrice());
    }

    @Test
    void merchantStoreCardAisleAndDailyReports() {
        pays();
        long merchant = VipTestData.insert(jdbc, "INSERT INTO park_merchant (park_id, name, balance) VALUES (?, '商户', 0)", park.id);
        // One recharge of 100 falls at the window end, and one of 20 at t - 7200, an hour before
        // the window starts; only the 100 is expected in the report.
        jdbc.update("INSERT INTO merchant_recharge (merchant_id, recharge_price, pay_way, create_time) VALUES (?, 100, 2, ?), (?, 20, 2, ?)",
                merchant, new Timestamp(to.getTime()), merchant, new Timestamp((t - 7200) * 1000));
        // Type 1 adds 50 at the window start, type 2 renews 20 at its end, and another type 2 of 5
        // falls an hour after the window. Inside the window that leaves 50 added and 20 renewed,
        // 70 in total.
        jdbc.update("INSERT INTO store_card_record (park_id, type, money, create_time) VALUES (?, 1, 50, ?), (?, 2, 20, ?), (?, 2, 5, ?)",
                park.id, new Timestamp(from.getTime()), park.id, new Timestamp(to.getTime()), park.id, new Timestamp((t + 3600) * 1000));

        assertEquals("微信", orderPays.countMerchantReportPay(String.valueOf(park.id), fromText, toText).getData().get(0).getPayWayName());
        assertAmount("100.00", orderPays.countMerchantReportPay(String.valueOf(park.id), fromText, toText).getData().get(0).getRechargePrice());
        StoreCardCountDto cards = orderPays.countStoreCardReport(Collections.singletonList(park.id), fromText, toText).getData();
        assertEquals(50.0, cards.getAddstoreCardMoney());
        assertEquals(20.0, cards.getRenewstoreCardMoney());
        assertEquals(70.0, cards.getStoreCardTotalCount());

        // The aisle count is read before and after adding payment F, whose pay_aisle user + 'F' no
        // earlier payment here used, so the test checks only the rise of one.
        int aisles = orderPays.getPayAisle(t - 3600, t).getData();
        pay(order1, "F", 2, 2, "1.00", "1.00", "0.00", t - 1);
        assertEquals(aisles + 1, orderPays.getPayAisle(t - 3600, t).getData(), "one more aisle took a paid payment");

        BossOrderPayRequest boss = new BossOrderPayRequest();
        // With day set to 2, the test reads slot 1 as the day of t - 86400, formatted yyyy/MM/dd.
        boss.setDay(2);
        // A slot with no payments may carry a null paid price, which is counted as zero here.
        Function<List<SumOrderDatePayDto>, BigDecimal> yesterday = slots -> slots.get(1).getPaidPrice() == null ? BigDecimal.ZERO
                : slots.get(1).getPaidPrice();
        BigDecimal before = yesterday.apply(orderPays.sumOrderPayMtype(boss).getData());
        // G pays 7.00 of 9.00 exactly one day before t, so that day's slot must grow by 7.00 over
        // the value read before the insert.
        pay(order1, "G", 2, 2, "9.00", "7.00", "2.00", t - 86400);
        List<SumOrderDatePayDto> slots = orderPays.sumOrderPayMtype(boss).getData();
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date((t - 86400) * 1000)), slots.get(1).getPayTime());
        assertAmount(before.add(new BigDecimal("7.00")).toString(), yesterday.apply(slots));
    }

    @Test
    void miniProgramAndUserOrderListsWithTheirCounts() {
        pays();
        OrderQueryRequest request = new OrderQueryRequest();
        request.setMpUserId(user);
        request.setPlateNumber(plate1);
        request.setStartTime(from);
        request.setEndTime(to);
        request.setPageNo(1);
        request.setPageSize(10);
        request.setType(1);

        // With mpUserId set to user and plate1 as the plate, only payment A is returned: 10.00,
        // paid at t - 20. D on the same order is left out. Its pay time comes back in
        // milliseconds, hence (t - 20) * 1000.
        List<OrderDto> byPlate = orders.getMpOrderList(request).getData();
        assertEquals(1, byPlate.size());
        assertEquals(plate1, byPlate.get(0).getPlateNum());
        assertEquals("10.00", byPlate.get(0).getPaidPrice());
        assertEquals((t - 20) * 1000, byPlate.get(0).getPayTime().getTime());
        assertEquals(1, orders.countMpOrderList(request).getData().getTotalNum());
        assertAmount("10.00", orders.countMpOrderList(request).getData().getTotalPrice());
        request.setType(3);
        request.setPlateNumber(null);
        // With type 3 and no plate, the list for this user holds two entries.
        assertEquals(2, orders.getMpOrderList(request).getData().size());

        request.setPlateNumbers(Arrays.asList(plate1, plate2));
        List<OrderDto> userOrders = orders.getUserOrderList(request).getData();
        // plate2 comes first, because its payment B at t - 10 is later than A at t - 20; together
        // they add up to 40.00.
        assertEquals(Arrays.asList(plate2, plate1), userOrders.stream().map(OrderDto::getPlateNum).collect(Collectors.toList()));
        assertEquals(2, orders.countUserOrderList(request).getData().getTotalNum());
        assertAmount("40.00", orders.countUserOrderList(request).getData().getTotalPrice());
    }

    @Test
    void invoiceParksAndRecordsOfAPlate() {
        pays();
        // The park's invoice day limit is set to 30 and an ice_invoice_merchant_park row is added
        // for it; after that, the park list is expected to return this park with limitDays 30.
        jdbc.update("UPDATE park_config SET parking_invoice_days = 30 WHERE park_id = ?", park.id);
        jdbc.update("INSERT INTO ice_invoice_merchant_park (park_id) VALUES (?)", park.id);
        InvoiceRequest request = new InvoiceRequest();
        request.setPlateNums(Collections.singletonList(plate1));
        request.setAccountId((long) user);
        request.setStartTime(from);
        request.setEndTime(to);

        List<InvoiceParksDto> parks = orderPays.getInvoiceParkList(request).getData();
        assertEquals(1, parks.size());
        assertEquals(park.code, parks.get(0).getParkCode());
        assertEquals("30", parks.get(0).getLimitDays());
        assertTrue(orderPays.getInvoiceParkListV2(request).getData().stream().anyMatch(p -> p.getParkCode().equals(park.code)));

        InvoiceQueryRequest query = new InvoiceQueryRequest();
        query.setPlateNum(plate1);
        query.setTicketStatuses(Collections.singletonList(0));
        query.setPageNo(1);
        query.setPageSize(10);
        // plate1 has payment A with status 2 and payment D with status 3. Asking for ticket status
        // 0 should return one record.
        List<?> records = orderPays.getInvoiceList(query).getData().getList();
        assertEquals(1, records.size(), "the cancelled payment is left out");

        // The history row for trade H is tagged with the first name returned for the current
        // quarter. It is expected back with live payment A, in the same order as the trade numbers
        // passed.
        String quarter = DateRangeUtils.getYearQuarterRangeTableName(null).get(0);
        jdbc.update("INSERT INTO order_pay_history (quarter, trade_no, order_num, park_id, pay_status, paid_price, pay_time) VALUES (?, ?, ?, ?, 2, '3.00', ?)",
                quarter, "H" + order1, order1, park.id, t - 86400);
        List<OrderPay> byTrade = orderPays.getListWithHistoryByTradeNos(Arrays.asList("A" + order1, "H" + order1)).getData();
        assertEquals(Arrays.asList("10.00", "3.00"), byTrade.stream().map(OrderPay::getPaidPrice).collect(Collectors.toList()));
    }

    @Test
    void payStatusAndRemarkUpdates() {
        pays();
        OrderPayQuery query = new OrderPayQuery();
        query.setTradeNo("A" + order1);
        query.setPayStatus(3);
        // updateStatus returns the number of rows it changed, here one, for trade A.
        assertEquals(1, orderPays.updateStatus(query));
        assertEquals(3, row("SELECT pay_status FROM order_pay WHERE trade_no = ?", "A" + order1).get("pay_status"));

        OrderPay remark = new OrderPay();
        // Only the id and the remark are set, and the trade number is expected to stay as it was.
        remark.setId(jdbc.queryForObject("SELECT id FROM order_pay WHERE trade_no = ?", Long.class, "A" + order1));
        remark.setRemark("补录");
        assertEquals("200", orderPayService.modifyOrderPay(remark).getCode());
        Map<String, Object> changed = row("SELECT * FROM order_pay WHERE id = ?", remark.getId());
        assertEquals("补录", changed.get("remark"));
        assertEquals("A" + order1, changed.get("trade_no"));
    }
}
