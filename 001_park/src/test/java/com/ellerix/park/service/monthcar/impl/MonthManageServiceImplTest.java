/*
 * Integration tests run MonthManageService inside a Spring Boot context to cover three things:
 * batch renewal of month cards, opening a new card when an expired one is renewed, and refunds.
 * Results are checked through the DAOs, Redis and raw tables via JdbcTemplate. Batch renewal is a
 * chain of calls: choose card ids for a park, create a task that returns a task id, price the
 * task, preview it and submit it. The task id is the only thing that links these calls. Each test
 * makes its own park, product and plates from the nanosecond clock. Refunds are checked offline
 * and through the pay centre bean, whose recorded requests and settable answer the last test reads
 * and changes.
 */
package com.ellerix.park.service.monthcar.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerix.basics.dao.park.ParkDao;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.fee.dao.monthcar.MonthInfoDao;
import com.ellerix.fee.dao.monthcar.MonthOrderDao;
import com.ellerix.fee.dao.monthcar.MonthPlateDao;
import com.ellerix.fee.dao.monthcar.MonthProductDao;
import com.ellerix.fee.dao.monthcar.MonthRecordDao;
import com.ellerix.fee.dao.monthcar.MonthRegionDao;
import com.ellerix.fee.domain.batchrenew.dto.CheckedMonthIdDto;
import com.ellerix.fee.domain.batchrenew.dto.CountCardStatusDto;
import com.ellerix.fee.domain.batchrenew.dto.MonthRenewDetailDto;
import com.ellerix.fee.domain.batchrenew.dto.PreviewMonthRenewTotalDto;
import com.ellerix.fee.domain.batchrenew.dto.RefundCardInfoDto;
import com.ellerix.fee.domain.batchrenew.vo.CalculateMonthRefundAmountVo;
import com.ellerix.fee.domain.batchrenew.vo.CalculateMonthRenewPriceVo;
import com.ellerix.fee.domain.batchrenew.vo.CheckedMonthIdVo;
import com.ellerix.fee.domain.batchrenew.vo.CountCardStatusVo;
import com.ellerix.fee.domain.batchrenew.vo.CreateMonthRenewTaskVo;
import com.ellerix.fee.domain.batchrenew.vo.MonthRefundVo;
import com.ellerix.fee.domain.batchrenew.vo.MonthRepeatRecordVo;
import com.ellerix.fee.domain.batchrenew.vo.PreviewMonthRenewVo;
import com.ellerix.fee.domain.batchrenew.vo.SubmitMonthRenewVo;
import com.ellerix.fee.domain.entity.monthcar.MonthInfo;
import com.ellerix.fee.domain.entity.monthcar.MonthOrder;
import com.ellerix.fee.domain.entity.monthcar.MonthPlate;
import com.ellerix.fee.domain.entity.monthcar.MonthProduct;
import com.ellerix.fee.domain.entity.monthcar.MonthRecord;
import com.ellerix.fee.domain.entity.monthcar.MonthRegion;
import com.ellerix.paycenter.api.LocalPayCenterService;
import com.ellerix.paycenter.domain.normalpay.response.RefundResponse;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.monthcar.MonthManageService;
import com.ellerix.third.utils.RedisUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class MonthManageServiceImplTest {

    @Autowired
    private MonthManageService monthManageService;
    @Autowired
    private ParkDao parkDao;
    @Autowired
    private MonthProductDao monthProductDao;
    @Autowired
    private MonthInfoDao monthInfoDao;
    @Autowired
    private MonthPlateDao monthPlateDao;
    @Autowired
    private MonthRegionDao monthRegionDao;
    @Autowired
    private MonthRecordDao monthRecordDao;
    @Autowired
    private MonthOrderDao monthOrderDao;
    @Autowired
    private LocalPayCenterService payCenter;
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Converts a day to a Date at local midnight, the form in which card start and end times are
     * written and compared.
     */
    private static Date date(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * The park name is built from the clock-based code, so checkedMonthIdList can find exactly
     * this park by name.
     */
    private Park park() {
        Park park = new Park();
        park.setParkCode("MC" + System.nanoTime());
        park.setParkName("月卡车场" + park.getParkCode());
        parkDao.insert(park);
        return park;
    }

    /**
     * The product is priced at 300, the same as the pay money on cards from card(), so the renewal
     * and refund amounts in these tests are worked from 300.
     */
    private MonthProduct product(Long parkId, String name) {
        MonthProduct product = new MonthProduct();
        product.setParkId(parkId);
        product.setName(name);
        product.setPrice(new BigDecimal("300"));
        product.setSupportRegion(0);
        monthProductDao.insert(product);
        return product;
    }

    /**
     * Besides the card and one plate row per plate, this writes a region row with region 0. The
     * expired-card test expects renewMonth to carry that region id to the new card.
     */
    private MonthInfo card(MonthProduct product, int status, LocalDate start, LocalDate end, String... plates) {
        MonthInfo card = new MonthInfo();
        card.setParkId(product.getParkId());
        card.setProductId(product.getId());
        card.setCardOwner("张三");
        card.setPlotCount(1);
        card.setPayMoney(new BigDecimal("300"));
        card.setCardStatus(status);
        card.setDeleteStatus(0);
        card.setStartTime(date(start));
        card.setEndTime(date(end));
        monthInfoDao.insert(card);
        for (String plate : plates) {
            MonthPlate monthPlate = new MonthPlate();
            monthPlate.setMonthId(card.getId());
            monthPlate.setParkId(card.getParkId());
            monthPlate.setPlateNum(plate);
            monthPlateDao.insert(monthPlate);
        }
        MonthRegion region = new MonthRegion();
        region.setMonthId(card.getId());
        region.setRegionId(0L);
        monthRegionDao.insert(region);
        return card;
    }

    private static String plate() {
        return "京M" + (System.nanoTime() % 100000);
    }

    /**
     * Creates a renew task for the given card ids and returns its id. Called with no ids, the
     * service throws, as the second test checks.
     */
    private String task(Long parkId, Long... monthIds) {
        CreateMonthRenewTaskVo vo = new CreateMonthRenewTaskVo();
        vo.setParkId(parkId);
        vo.setMonthIds(Arrays.asList(monthIds));
        return monthManageService.createTask(vo).getTaskId();
    }

    private CalculateMonthRenewPriceVo priceVo(String taskId, int method) {
        CalculateMonthRenewPriceVo vo = new CalculateMonthRenewPriceVo();
        vo.setTaskId(taskId);
        vo.setRenewMethod(method);
        return vo;
    }

    private SubmitMonthRenewVo submitVo(String taskId, int removeConflict) {
        SubmitMonthRenewVo vo = new SubmitMonthRenewVo();
        vo.setTaskId(taskId);
        vo.setIsRemoveConflictRecord(removeConflict);
        return vo;
    }

    @Test
    void batchRenewSelectsPricesPreviewsAndSubmits() {
        Park park = park();
        MonthProduct product = product(park.getId(), "标准月卡");
        LocalDate end = LocalDate.now().plusDays(10);
        String plate = plate();
        // One card has status 1 and the other status 3. Both end in ten days, inside the 15-day
        // window passed as xDay, so both ids are chosen.
        MonthInfo card = card(product, 1, LocalDate.now().minusDays(20), end, plate);
        card(product, 3, LocalDate.now().minusDays(20), end, plate());

        CheckedMonthIdVo checkedVo = new CheckedMonthIdVo();
        checkedVo.setParkName(park.getParkName());
        checkedVo.setXDay(15);
        CheckedMonthIdDto checked = monthManageService.checkedMonthIdList(checkedVo, null);
        assertEquals(park.getId(), checked.getParkId());
        assertEquals(2, checked.getMonthIds().size());
        CountCardStatusVo countVo = new CountCardStatusVo();
        countVo.setParkId(park.getId());
        countVo.setMonthIds(checked.getMonthIds());
        // countCardStatus puts the status 1 card under the valid count and the status 3 card under
        // the refund count.
        CountCardStatusDto count = monthManageService.countCardStatus(countVo);
        assertEquals(1, count.getValidCardCount());
        assertEquals(1, count.getRefundCardCount());
        assertEquals("标准月卡", monthManageService.productList(park.getId()).get(0).getProductName());

        String taskId = task(park.getId(), card.getId());
        // Creating the task pushes one entry, for its one card, onto a Redis list keyed by the
        // task id.
        assertEquals(1L, redisUtils.lLen("month:batchRenew:original:" + taskId));
        // Method 1 gives 300.00, the product price, for the one card.
        assertEquals(new BigDecimal("300.00"), monthManageService.calculatePrice(priceVo(taskId, 1)).getSumPrice());
        PreviewMonthRenewVo previewVo = new PreviewMonthRenewVo();
        previewVo.setTaskId(taskId);
        previewVo.setPageNo(1);
        previewVo.setPageSize(10);
        PreviewMonthRenewTotalDto preview = monthManageService.preview(previewVo);
        assertEquals(1L, preview.getTotal());
        // The new term starts the day after the old end and runs one month, less a day. For
        // example, an old end on the 10th gives a start on the 11th and a new end on the 10th of
        // the next month.
        assertEquals(end.plusDays(1).plusMonths(1).minusDays(1).toString(), preview.getRows().get(0).getAfterEndTime());

        // With conflict removal off, submit returns true and moves the stored end date. It also
        // writes a record of operation type 2 holding 300 and the plate. One ice_sendinfo row with
        // service type 7 points at that record.
        assertTrue(monthManageService.submit(submitVo(taskId, 0), "tester", 1));
        assertEquals(date(end.plusDays(1).plusMonths(1).minusDays(1)), monthInfoDao.load(card.getId()).getEndTime());
        MonthRecord record = monthRecordDao.selectByMonthId(card.getId()).get(0);
        assertEquals(2, record.getCardOpertype());
        assertEquals(300d, record.getPayMoney());
        assertEquals(plate, record.getPlateNum());
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM ice_sendinfo WHERE service_type = 7 AND service_id = ?", Integer.class, record.getId()));
    }

    @Test
    void batchRenewRefusesBadInputDuplicatesAndConflicts() {
        Park park = park();
        MonthProduct product = product(park.getId(), "标准月卡");
        // An empty id list is refused, and so is a submit for an unknown task id, which carries
        // error code 404.
        assertEquals("未选择月卡", assertThrows(ResponseBodyException.class, () -> task(park.getId())).getMessage());
        assertEquals("404", assertThrows(ResponseBodyException.class,
                () -> monthManageService.submit(submitVo("nosuchtask", 0), "tester", 1)).getErrCode());

        String plate = plate();
        MonthInfo first = card(product, 1, LocalDate.now().minusDays(20), LocalDate.now().plusDays(10), plate);
        // The second card shares the plate and runs from day 20 to day 60. repeatList groups both
        // cards under one entry.
        MonthInfo second = card(product, 2, LocalDate.now().plusDays(20), LocalDate.now().plusDays(60), plate);
        MonthRepeatRecordVo repeatVo = new MonthRepeatRecordVo();
        repeatVo.setParkId(park.getId());
        repeatVo.setMonthIds(Arrays.asList(first.getId(), second.getId()));
        repeatVo.setPageNo(1);
        repeatVo.setPageSize(10);
        assertEquals(2, monthManageService.repeatList(repeatVo).getRows().get(0).getGroupRecords().size());
        // A task holding both duplicate cards is refused.
        assertEquals("检测有重复月卡，请先去除重复月卡", assertThrows(ResponseBodyException.class,
                () -> task(park.getId(), first.getId(), second.getId())).getMessage());

        String taskId = task(park.getId(), first.getId());
        // Method 3 with an end date that has already passed is refused when the price is
        // calculated.
        CalculateMonthRenewPriceVo pastDate = priceVo(taskId, 3);
        pastDate.setEndDate(LocalDate.now().minusDays(1));
        assertThrows(ResponseBodyException.class, () -> monthManageService.calculatePrice(pastDate));
        // After one month is priced, the renewed first card would end at least 30 days after its
        // current end on day 10, which is past the second card's start on day 20. Submit fails
        // with 11014, conflictList names the second card and the first card's old end, and the
        // stored end stays on day 10.
        monthManageService.calculatePrice(priceVo(taskId, 1));
        assertEquals("11014", assertThrows(ResponseBodyException.class,
                () -> monthManageService.submit(submitVo(taskId, 0), "tester", 1)).getErrCode());
        assertEquals(second.getId(), monthManageService.conflictList(taskId, 1, 10).getRows().get(0).getCard2Id());
        assertEquals(LocalDate.now().plusDays(10), LocalDate.parse(
                monthManageService.conflictList(taskId, 1, 10).getRows().get(0).getOriginalEndTime()));
        assertEquals(date(LocalDate.now().plusDays(10)), monthInfoDao.load(first.getId()).getEndTime());
    }

    @Test
    void renewingAnExpiredCardOpensANewCard() {
        Park park = park();
        MonthProduct product = product(park.getId(), "标准月卡");
        String plate = plate();
        // A status 4 card that ended ten days ago.
        MonthInfo expired = card(product, 4, LocalDate.now().minusDays(40), LocalDate.now().minusDays(10), plate);
        // The detail row is read through the DAO and given a 30-day term from today, so renewMonth
        // runs without a task.
        MonthRenewDetailDto detail = monthInfoDao.selectByParkIdAndIds(park.getId(), Collections.singletonList(expired.getId())).get(0);
        detail.setAfterStartTime(LocalDate.now());
        detail.setAfterEndTime(LocalDate.now().plusDays(29));
        detail.setRenewalAmount(new BigDecimal("300"));

        // The old card is marked deleted (1), and a new card for the same plate is found by
        // selectByPlateNum. It has the given end, a record of operation type 1, and region 0
        // copied from the old card.
        assertTrue(monthManageService.renewMonth(detail, "tester", new Date(), 1));
        assertEquals(1, monthInfoDao.load(expired.getId()).getDeleteStatus());
        MonthInfo opened = monthInfoDao.selectByPlateNum(park.getId(), plate, 1);
        assertEquals(date(LocalDate.now().plusDays(29)), opened.getEndTime());
        assertEquals(1, monthRecordDao.selectByMonthId(opened.getId()).get(0).getCardOpertype());
        assertEquals(0L, monthRegionDao.selectByMonthId(opened.getId()).get(0).getRegionId());
    }

    @Test
    void refundAmountAndOfflineRefund() {
        Park park = park();
        MonthProduct product = product(park.getId(), "标准月卡");
        // The card runs from 20 days ago to 9 days ahead, with 300 paid.
        MonthInfo card = card(product, 1, LocalDate.now().minusDays(20), LocalDate.now().plusDays(9), plate());
        CalculateMonthRefundAmountVo amountVo = new CalculateMonthRefundAmountVo();
        amountVo.setCardId(card.getId());
        amountVo.setRefundType(1);
        // 90.00 equals 300 spread over 30 days, times the 9 remaining days that refundCardInfo
        // reports below.
        assertEquals(new BigDecimal("90.00"), monthManageService.calculateRefundAmount(amountVo).getRefundAmount());
        RefundCardInfoDto info = monthManageService.refundCardInfo(park.getId(), card.getId());
        assertEquals(9L, info.getRemainDays());
        // No month order exists for this card, so refund along the original payment route is
        // reported as 0.
        assertEquals(0, info.getOriginalRouteRefund());

        // 301 is more than the 300 paid and is refused.
        MonthRefundVo tooMuch = refundVo(card.getId(), "301", 2);
        assertEquals("退费金额不能大于支付金额", assertThrows(ResponseBodyException.class,
                () -> monthManageService.monthRefund(tooMuch, "tester", 1)).getMessage());
        // An offline refund (method 2) of 90 sets status 3 and lowers pay money to 210. It writes
        // a record of operation type 3 holding the refund, and a refund row keyed by that record
        // id with type 1 and refund status 3.
        monthManageService.monthRefund(refundVo(card.getId(), "90", 2), "tester", 1);
        MonthInfo refunded = monthInfoDao.load(card.getId());
        assertEquals(3, refunded.getCardStatus());
        assertEquals(0, new BigDecimal("210").compareTo(refunded.getPayMoney()));
        MonthRecord record = monthRecordDao.selectByMonthId(card.getId()).get(0);
        assertEquals(3, record.getCardOpertype());
        assertEquals(90d, record.getRefund());
        Map<String, Object> refund = jdbc.queryForMap("SELECT * FROM refund WHERE order_num = ?", String.valueOf(record.getId()));
        assertEquals(1, refund.get("type"));
        assertEquals(3, refund.get("refund_status"));
        // Once the card has been refunded, a second refund is refused.
        assertEquals("请勿重复退卡", assertThrows(ResponseBodyException.class,
                () -> monthManageService.monthRefund(refundVo(card.getId(), "1", 2), "tester", 1)).getMessage());
    }

    @Test
    void originalRouteRefundGoesThroughThePayCentre() {
        Park park = park();
        MonthProduct product = product(park.getId(), "标准月卡");
        MonthInfo card = card(product, 1, LocalDate.now().minusDays(20), LocalDate.now().plusDays(9), plate());
        // A record of operation type 1 paid by method 2, plus a month order with trade numbers,
        // give the card a payment that can be refunded along its original route. refundCardInfo
        // then reports 1.
        MonthRecord opened = new MonthRecord();
        opened.setMonthId(card.getId());
        opened.setParkId(park.getId());
        opened.setCardOpertype(1);
        opened.setPayMethod(2);
        monthRecordDao.insert(opened);
        MonthOrder order = new MonthOrder();
        order.setMonthRecordId(opened.getId());
        order.setTradeNo("T" + System.nanoTime());
        order.setOutTradeNo("ICE" + System.nanoTime());
        order.setEpayment("ICE-WX");
        order.setPayMethod(2);
        monthOrderDao.insert(order);
        assertEquals(1, monthManageService.refundCardInfo(park.getId(), card.getId()).getOriginalRouteRefund());

        // The list size before the call gives the index of the request this refund adds.
        int before = payCenter.getRefundRequests().size();
        // With no answer set, the pay centre refusal comes back as an exception, and the card
        // status stays 1. The request sent 50 as "5000", in hundredths, together with the park
        // code.
        ResponseBodyException refused = assertThrows(ResponseBodyException.class,
                () -> monthManageService.monthRefund(refundVo(card.getId(), "50", 1), "tester", 1));
        assertTrue(refused.getMessage().startsWith("退款失败["));
        assertEquals("5000", payCenter.getRefundRequests().get(before).getPrice());
        assertEquals(park.getParkCode(), payCenter.getRefundRequests().get(before).getParkCode());
        assertEquals(1, monthInfoDao.load(card.getId()).getCardStatus());

        RefundResponse accepted = new RefundResponse();
        accepted.setRefundStatus(3);
        accepted.setRefundTradeNo("RT" + System.nanoTime());
        // An answer with refund status 3 lets the refund pass. The finally block clears it even if
        // the call throws, so later calls see the default answer again.
        payCenter.setRefundAnswer(ObjectResponse.success(accepted));
        try {
            monthManageService.monthRefund(refundVo(card.getId(), "50", 1), "tester", 1);
        } finally {
            payCenter.setRefundAnswer(null);
        }
        // The card gets status 3. The first record returned holds the pay centre's refund trade
        // number and refund method 2, and the refund row keeps the trade number of the original
        // month order.
        assertEquals(3, monthInfoDao.load(card.getId()).getCardStatus());
        List<MonthRecord> records = monthRecordDao.selectByMonthId(card.getId());
        assertEquals(accepted.getRefundTradeNo(), records.get(0).getRefundNo());
        assertEquals(2, records.get(0).getRefundMethod());
        assertEquals(order.getTradeNo(), jdbc.queryForObject("SELECT pay_trade_no FROM refund WHERE order_num = ?",
                String.class, String.valueOf(records.get(0).getId())));
    }

    /**
     * Refund type is always 1 here; only the card, amount and method vary.
     */
    private static MonthRefundVo refundVo(Long cardId, String amount, int method) {
        MonthRefundVo vo = new MonthRefundVo();
        vo.setCardId(cardId);
        vo.setRefundAmount(amount);
        vo.setRefundType(1);
        vo.setRefundMethod(method);
        return vo;
    }
}
