/*
 * Integration tests for month-card deposit refunds: listing deposits, applying for a refund and
 * auditing the application. Each test builds its own park, month card, month order and deposit
 * through the DAOs, calls MonthService, and then reloads the changed rows. An application creates
 * an operate record, which an audit later approves or rejects. Approving an online deposit sends a
 * refund to the shared pay-centre bean. A test may set that bean's answer but resets it in
 * finally.
 */
package com.ellerix.park.service.month;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.ellerix.basics.dao.park.ParkDao;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.fee.dao.monthcar.MonthInfoDao;
import com.ellerix.fee.dao.monthcar.MonthOrderDao;
import com.ellerix.fee.domain.entity.monthcar.MonthInfo;
import com.ellerix.fee.domain.entity.monthcar.MonthOrder;
import com.ellerix.park.dao.month.MonthDepositOperateRecordDao;
import com.ellerix.park.dao.month.MonthDepositRecordDao;
import com.ellerix.park.domain.dto.month.MonthDepositRecordDTO;
import com.ellerix.park.domain.entity.month.MonthDepositOperateRecord;
import com.ellerix.park.domain.entity.month.MonthDepositRecord;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.domain.request.month.DepositOperateParam;
import com.ellerix.park.domain.request.month.DepositParam;
import com.ellerix.paycenter.api.LocalPayCenterService;
import com.ellerix.paycenter.domain.normalpay.response.RefundResponse;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class MonthServiceTest {

    @Autowired
    private MonthService monthService;
    @Autowired
    private ParkDao parkDao;
    @Autowired
    private MonthInfoDao monthInfoDao;
    @Autowired
    private MonthOrderDao monthOrderDao;
    @Autowired
    private MonthDepositRecordDao depositRecordDao;
    @Autowired
    private MonthDepositOperateRecordDao operateRecordDao;
    @Autowired
    private LocalPayCenterService payCenter;

    /**
     * Creates a new park, card, order and 12.50 deposit, linked by their generated ids, with
     * nanoTime keeping codes and trade numbers distinct. cardStatus decides whether an application
     * is allowed. payMethod 1 sends an approved refund through the pay centre, and 0 does not.
     */
    private MonthDepositRecord deposit(int cardStatus, int payMethod) {
        Park park = new Park();
        park.setParkCode("MD" + System.nanoTime());
        park.setParkName("押金车场");
        parkDao.insert(park);
        MonthInfo card = new MonthInfo();
        card.setParkId(park.getId());
        card.setCardStatus(cardStatus);
        card.setDeleteStatus(0);
        card.setEndTime(new Date());
        monthInfoDao.insert(card);
        MonthOrder order = new MonthOrder();
        order.setTradeNo("DT" + System.nanoTime());
        order.setOutTradeNo("DO" + System.nanoTime());
        monthOrderDao.insert(order);
        MonthDepositRecord record = new MonthDepositRecord();
        record.setParkId(park.getId().intValue());
        record.setMonthId(card.getId().intValue());
        record.setOrderId(order.getId().intValue());
        record.setDeposit(new BigDecimal("12.50"));
        record.setPayMethod(payMethod);
        record.setDepositStatus(0);
        record.setCardOpertype(2);
        depositRecordDao.insert(record);
        return record;
    }

    /**
     * Applies for a refund and requires success, then loads the operate record linked to the
     * deposit, expecting only one.
     */
    private MonthDepositOperateRecord apply(MonthDepositRecord record) {
        assertTrue(ObjectResponse.isSuccess(monthService.monthDepositAddRecord(record.getId())));
        return operateRecordDao.selectOne(Wrappers.lambdaQuery(MonthDepositOperateRecord.class)
                .eq(MonthDepositOperateRecord::getDepositId, record.getId()));
    }

    /**
     * Every audit carries the same reason, so a rejection can be checked for it.
     */
    private ObjectResponse<?> audit(MonthDepositOperateRecord operate, int result) {
        DepositOperateParam param = new DepositOperateParam();
        param.setId(operate.getId());
        param.setAuditResult(result);
        param.setAuditReason("资料不全");
        return monthService.monthDepositAuditOperate(param);
    }

    @Test
    @SuppressWarnings("unchecked")
    void depositListApplyAndOfflineApproval() {
        MonthDepositRecord record = deposit(4, 0);
        DepositParam param = new DepositParam();
        param.setId(record.getId().longValue());
        // The response data is cast to the paging type, which is unchecked, hence the suppression.
        // A lookup by deposit id returns the row with the park name joined in.
        Page<MonthDepositRecordDTO> page = (Page<MonthDepositRecordDTO>) monthService.monthDepositRecordList(param).getData();
        assertEquals("押金车场", page.getRecords().get(0).getParkName());

        // A new application starts at audit result 2, and a second one is refused while it is
        // pending.
        MonthDepositOperateRecord operate = apply(record);
        assertEquals(2, operate.getAuditResult());
        assertEquals("已存在待审核押金退返记录", monthService.monthDepositAddRecord(record.getId()).getMsg());
        assertEquals(1L, ((Page<?>) monthService.monthDepositOperateRecordList(param).getData()).getTotal());

        // Approving an offline deposit sets the deposit status and the audit result to 1, and any
        // later application is refused.
        assertTrue(ObjectResponse.isSuccess(audit(operate, 1)));
        assertEquals(1, depositRecordDao.selectById(record.getId()).getDepositStatus());
        assertEquals(1, operateRecordDao.selectById(operate.getId()).getAuditResult());
        assertEquals("押金已退还", monthService.monthDepositAddRecord(record.getId()).getMsg());
    }

    @Test
    void depositApplyRefusedForLiveCardAndAuditRejects() {
        // Card status 1 blocks the application, and an id with no record is refused.
        assertEquals("月卡生效中，暂不支持退费！", monthService.monthDepositAddRecord(deposit(1, 0).getId()).getMsg());
        assertEquals("未获取到月卡记录", monthService.monthDepositAddRecord(-1).getMsg());

        MonthDepositOperateRecord operate = apply(deposit(4, 0));
        // A rejection (0) still succeeds, storing result 0 along with the audit reason.
        assertTrue(ObjectResponse.isSuccess(audit(operate, 0)));
        MonthDepositOperateRecord rejected = operateRecordDao.selectById(operate.getId());
        assertEquals(0, rejected.getAuditResult());
        assertEquals("资料不全", rejected.getAuditReason());
    }

    @Test
    void onlineDepositRefundGoesThroughThePayCentre() {
        MonthDepositRecord refused = deposit(4, 1);
        MonthDepositOperateRecord refusedOperate = apply(refused);
        // The request count is taken first, so the new request is found at that index.
        int before = payCenter.getRefundRequests().size();
        // Under the default answer the audit fails. The request prices the 12.50 deposit in
        // hundredths as "1250", the deposit moves to status 2, and the operate record keeps the
        // failure message as its remark.
        assertEquals("退款失败", audit(refusedOperate, 1).getMsg());
        assertEquals("1250", payCenter.getRefundRequests().get(before).getPrice());
        assertEquals(2, depositRecordDao.selectById(refused.getId()).getDepositStatus());
        assertEquals("退款失败", operateRecordDao.selectById(refusedOperate.getId()).getRemark());

        MonthDepositRecord accepted = deposit(4, 1);
        MonthDepositOperateRecord acceptedOperate = apply(accepted);
        RefundResponse answer = new RefundResponse();
        answer.setRefundStatus(3);
        payCenter.setRefundAnswer(ObjectResponse.success(answer));
        try {
            // With the answer set to status 3 the audit succeeds, and status 1 is written to both
            // the deposit and the operate record.
            assertTrue(ObjectResponse.isSuccess(audit(acceptedOperate, 1)));
        } finally {
            payCenter.setRefundAnswer(null);
        }
        assertEquals(1, depositRecordDao.selectById(accepted.getId()).getDepositStatus());
        assertEquals(1, operateRecordDao.selectById(acceptedOperate.getId()).getDepositStatus());
    }

    @Test
    void anApprovedDepositIsNotRefundedAgain() {
        MonthDepositRecord record = deposit(4, 1);
        MonthDepositOperateRecord operate = apply(record);
        RefundResponse answer = new RefundResponse();
        answer.setRefundStatus(3);
        payCenter.setRefundAnswer(ObjectResponse.success(answer));
        int before = payCenter.getRefundRequests().size();
        try {
            assertTrue(ObjectResponse.isSuccess(audit(operate, 1)));
            // A second approval of the same record is refused. The request count rises by one
            // only, so the deposit goes to the pay centre once.
            assertEquals("该退卡记录已审核", audit(operate, 1).getMsg());
        } finally {
            payCenter.setRefundAnswer(null);
        }
        assertEquals(before + 1, payCenter.getRefundRequests().size());
    }
}
