/*
 * Tests the reconciliation service end to end. Each test inserts a park with an order and three
 * pays on one fixed day, may upload that day's bill CSV through the OSS service, and then runs
 * execute for that day. It then checks the summary row in ice_reconciliation and the per-trade
 * rows in ice_reconciliation_info. Platform figures come from the inserted pays and local figures
 * from the bill, so the three tests cover a bill that agrees, a bill that differs and a bill that
 * is missing. Park codes use nanoTime, so each test finds only its own rows by park id.
 */
package com.ellerix.park.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ellerix.cloudcenter.api.ReconciliationService;
import com.ellerix.cloudcenter.domain.request.LocalReconciliationRequest;
import com.ellerix.oss.OssService;
import com.ellerix.park.rpc.VipTestData;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Runs against the full application context, so the tests share its database, object store and
 * service beans.
 */
@SpringBootTest
class ReconciliationServiceImplTest {

    /**
     * Epoch seconds of the day's start in the JVM's default zone; pay times are stored as seconds
     * after it, and request multiplies it by 1000 to build a Date.
     */
    private static final long DAY = LocalDate.of(2024, 5, 1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();

    @Autowired
    private ReconciliationService reconciliationService;
    @Autowired
    private OssService ossService;
    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void billAgreeingWithPaysGivesAgreement() {
        String code = "P20" + System.nanoTime();
        long parkId = parkWithPays(code);
        // Amounts in the bill are in cents. The head's 1300 and the rows' 800 + 500 give the
        // asserted local paid of 13.00, and rows A and B carry the same total, paid and discount
        // as pays A (10.00, 8.00, 2.00) and B (5.00, 5.00, 0.00).
        bill(code, "20240501,2,1500,1300,200,1300,0",
                "A" + code, "L1", "1", "1", "1000", "800", "200", "800", "0", String.valueOf(DAY + 3600),
                "B" + code, "L2", "1", "2", "500", "500", "0", "500", "0", String.valueOf(DAY + 7200));

        assertEquals("200", reconciliationService.execute(request(code)).getCode());

        Map<String, Object> rec = jdbc.queryForMap("SELECT * FROM ice_reconciliation WHERE park_id = ?", parkId);
        // The agreeing bill gives result 1, the differing one 2 and the missing one 3.
        assertEquals(1, rec.get("result"));
        assertEquals(2, rec.get("local_count"));
        assertEquals(2, rec.get("platform_count"));
        assertEquals(new BigDecimal("15.00"), rec.get("platform_price_total"));
        assertEquals(new BigDecimal("13.00"), rec.get("local_price_paid"));
        // Only A and B get detail rows, both with result 1 and the order's plate; the unpaid U pay
        // has none.
        assertEquals(List.of("A" + code + " 1 京R12345", "B" + code + " 1 京R12345"), details(parkId));
    }

    @Test
    void billDifferingFromPaysGivesMismatchAndDetails() {
        String code = "P20" + System.nanoTime();
        long parkId = parkWithPays(code);
        // A's paid drops to 700 cents against 8.00 in the pay, B is left out of the bill, and C
        // appears only in the bill at 600 cents.
        bill(code, "20240501,2,1600,1300,300,1300,0",
                "A" + code, "L1", "1", "1", "1000", "700", "300", "700", "0", String.valueOf(DAY + 3600),
                "C" + code, "L3", "1", "1", "600", "600", "0", "600", "0", String.valueOf(DAY + 9000));

        assertEquals("200", reconciliationService.execute(request(code)).getCode());

        assertEquals(2, jdbc.queryForObject("SELECT result FROM ice_reconciliation WHERE park_id = ?", Integer.class, parkId));
        // Each trade gets its own result: A, which differs in amount, gets 2, and C, found only in
        // the bill, gets 3 with no plate. B, found only in the pays, gets 4.
        assertEquals(List.of("A" + code + " 2 京R12345", "B" + code + " 4 京R12345", "C" + code + " 3 null"), details(parkId));
        // The detail row keeps the bill's amount: 700 cents becomes 7.00, while the pay says 8.00.
        assertEquals(new BigDecimal("7.00"), jdbc.queryForObject(
                "SELECT local_price_paid FROM ice_reconciliation_info WHERE trade_no = ?", BigDecimal.class, "A" + code));
    }

    @Test
    void missingBillFileAndUnknownParkAreReported() {
        String code = "P20" + System.nanoTime();
        long parkId = parkWithPays(code);

        // With no bill uploaded, execute answers 500 but still writes a summary with result 3 and
        // the platform total 10.00 + 5.00 = 15.00, and writes no detail rows.
        assertEquals("500", reconciliationService.execute(request(code)).getCode());
        Map<String, Object> rec = jdbc.queryForMap("SELECT * FROM ice_reconciliation WHERE park_id = ?", parkId);
        assertEquals(3, rec.get("result"));
        assertEquals(new BigDecimal("15.00"), rec.get("platform_price_total"));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM ice_reconciliation_info WHERE park_id = ?", Integer.class, parkId));

        // A park code that matches no park answers 404.
        assertEquals("404", reconciliationService.execute(request("NO" + code)).getCode());
    }

    /** A park with one order and two paid pays on the day (10.00 = 8.00 + 2.00 off; 5.00) and one unpaid. */
    private long parkWithPays(String code) {
        long parkId = VipTestData.insert(jdbc, "INSERT INTO park (park_code, park_name) VALUES (?, ?)", code, "对账测试");
        String orderNum = "O" + code;
        // The order's plate is what details reads back for the trades that match a pay.
        jdbc.update("INSERT INTO order_info (order_num, park_id, plate_num, enter_time, service_status) VALUES (?, ?, '京R12345', ?, 2)",
                orderNum, parkId, DAY);
        String pay = "INSERT INTO order_pay (trade_no, order_num, park_id, pay_status, pay_way, pay_channel, pay_time,"
                + " total_price, paid_price, discount_price) VALUES (?, ?, ?, ?, 1, 1, ?, ?, ?, ?)";
        // The arguments after the park are pay_status, pay time in seconds, then total, paid and
        // discount as strings: A and B are paid with status 2, one and two hours after DAY, and U
        // has status 1 and nothing paid.
        jdbc.update(pay, "A" + code, orderNum, parkId, 2, DAY + 3600, "10.00", "8.00", "2.00");
        jdbc.update(pay, "B" + code, orderNum, parkId, 2, DAY + 7200, "5.00", "5.00", "0.00");
        jdbc.update(pay, "U" + code, orderNum, parkId, 1, DAY + 8000, "9.00", "0.00", "0.00");
        return parkId;
    }

    /** The day's bill at the path the service reads: a head line, then rows of ten fields. */
    private void bill(String code, String head, String... fields) {
        StringBuilder csv = new StringBuilder(head).append('\n');
        // Takes the fields ten at a time; a count that is not a multiple of ten makes subList
        // throw IndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 10) {
            csv.append(String.join(",", List.of(fields).subList(i, i + 10))).append('\n');
        }
        // The key starts with the park code, then a bill folder for the month and a file name
        // built from the day and the code; execute is expected to find the bill here.
        ossService.upload(code + "/bill/202405/20240501_" + code + "_BILL_1_0.csv", csv.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static LocalReconciliationRequest request(String code) {
        LocalReconciliationRequest request = new LocalReconciliationRequest();
        request.setParkCode(code);
        // Start and end are the same instant, the day's start.
        request.setStartTime(new Date(DAY * 1000));
        request.setEndTime(new Date(DAY * 1000));
        return request;
    }

    private List<String> details(long parkId) {
        // Each row flattens to trade number, result and plate, with IFNULL turning a missing plate
        // into the text null; ORDER BY trade_no fixes the A, B, C order the assertions compare.
        return jdbc.queryForList("SELECT CONCAT(trade_no, ' ', result, ' ', IFNULL(plate_num, 'null')) FROM ice_reconciliation_info"
                + " WHERE park_id = ? AND report_date = '2024-05-01' ORDER BY trade_no", String.class, parkId);
    }
}
