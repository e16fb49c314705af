/*
 * Runs the month-card deposit refund flow: paged listings of deposits and refund requests, filing
 * a refund request, and auditing it. monthDepositAddRecord inserts a request only after
 * checkMonthRecord passes, storing it as pending (auditResult 2). monthDepositAuditOperate takes a
 * pending request and takes one of three paths: it rejects it, marks an offline-paid deposit as
 * returned, or refunds an online payment through the pay center via monthRefund. Each path writes
 * the deposit record and its request through updateDepositRecord and updateDepositOperateRecord.
 * Checks signal failure with RuntimeException messages, which the public methods turn into
 * ERROR_400 responses.
 */
package com.ellerix.park.service.month;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.ellerix.basics.domain.entity.park.BasePark;
import com.ellerix.park.service.park.impl.ParkServiceImpl;
import com.ellerix.common.constants.CodeConstantsEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.CodeTools;
import com.ellerix.common.utils.MoneyTool;
import com.ellerix.fee.dao.monthcar.MonthInfoDao;
import com.ellerix.fee.dao.monthcar.MonthOrderDao;
import com.ellerix.fee.domain.entity.monthcar.MonthInfo;
import com.ellerix.fee.domain.entity.monthcar.MonthOrder;
import com.ellerix.park.dao.month.MonthDepositOperateRecordDao;
import com.ellerix.park.dao.month.MonthDepositRecordDao;
import com.ellerix.park.domain.dto.month.MonthDepositOperateRecordDTO;
import com.ellerix.park.domain.dto.month.MonthDepositRecordDTO;
import com.ellerix.park.domain.entity.month.MonthDepositOperateRecord;
import com.ellerix.park.domain.entity.month.MonthDepositRecord;
import com.ellerix.park.domain.request.month.DepositOperateParam;
import com.ellerix.park.domain.request.month.DepositParam;
import com.ellerix.paycenter.api.IPayCenterService;
import com.ellerix.paycenter.domain.normalpay.request.RefundRequest;
import com.ellerix.paycenter.domain.normalpay.response.RefundResponse;

import java.math.BigDecimal;
import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MonthService {

    private static final Logger log = LoggerFactory.getLogger(MonthService.class);

    @Resource
    private MonthDepositRecordDao monthDepositRecordDao;
    @Resource
    private MonthDepositOperateRecordDao monthDepositOperateRecordDao;
    @Resource
    private ParkServiceImpl parkService;
    @Resource
    private IPayCenterService payCenterService;
    @Resource
    private MonthOrderDao monthOrderDao;
    @Resource
    private MonthInfoDao monthInfoDao;

    /**
     * pageNo and pageSize become a Page, which getPage fills with matching deposit records; the
     * whole page object is returned as data.
     */
    public ObjectResponse<?> monthDepositRecordList(DepositParam param) {
        Page<MonthDepositRecordDTO> page = new Page<>(param.getPageNo(), param.getPageSize());
        Page<MonthDepositRecordDTO> monthDepositPage = monthDepositRecordDao.getPage(page, param);
        return ObjectResponse.success(monthDepositPage);
    }

    /**
     * Same paging as the deposit list, but over refund requests, using the same DepositParam
     * filters.
     */
    public ObjectResponse<?> monthDepositOperateRecordList(DepositParam param) {
        Page<MonthDepositOperateRecordDTO> page = new Page<>(param.getPageNo(), param.getPageSize());
        Page<MonthDepositOperateRecordDTO> monthDepositPage = monthDepositOperateRecordDao.getPage(page, param);
        return ObjectResponse.success(monthDepositPage);
    }

    /**
     * A missing record or a failed check becomes a failed response carrying the exception message.
     * Nothing is inserted in that case, because the insert runs only after checkMonthRecord
     * returns.
     */
    @Transactional(rollbackFor = {Exception.class, RuntimeException.class})
    public ObjectResponse<?> monthDepositAddRecord(Integer id) {
        try {
            MonthDepositRecord record = monthDepositRecordDao.selectById(id);

            if (record == null) {
                throw new RuntimeException("未获取到月卡记录");
            }
            // 检查是否可以退还
            checkMonthRecord(record);
            // 添加退回记录
            saveDepositOperateRecord(record);

            return ObjectResponse.success();
        } catch (RuntimeException e) {
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_400.getDesc(), e.getMessage());
        }
    }

    /**
     * The request must still be pending (auditResult 2), and its deposit must not be returned yet
     * (depositStatus 1). Both checks run before the caller's decision is read, so a request cannot
     * be decided twice.
     */
    @Transactional(rollbackFor = {Exception.class, RuntimeException.class})
    public ObjectResponse<?> monthDepositAuditOperate(DepositOperateParam param) {
        try {
            MonthDepositOperateRecord operateRecord = monthDepositOperateRecordDao.selectById(param.getId());
            if (operateRecord == null) {
                throw new RuntimeException("未获取到月卡退卡记录");
            }

            MonthDepositRecord record = monthDepositRecordDao.selectById(operateRecord.getDepositId());
            if (record == null) {
                throw new RuntimeException("未获取到月卡记录");
            }
            if (!Integer.valueOf(2).equals(operateRecord.getAuditResult())) {
                throw new RuntimeException("该退卡记录已审核");
            }
            if (Integer.valueOf(1).equals(record.getDepositStatus())) {
                throw new RuntimeException("押金已退还");
            }

            // 审核拒绝
            if (param.getAuditResult() == 0) {
                // 更新押金操作表
                updateDepositOperateRecord(operateRecord, 0, param.getAuditReason(), 0, null);

                // Rejection writes only the request (depositStatus 0, auditResult 0, reason
                // stored) and leaves the deposit untouched. With no pending request left,
                // checkMonthRecord will accept a new one later.
                return ObjectResponse.success();
            }

            // 线下支付
            if (record.getPayMethod() == 0) {
                // Offline payment needs no pay-center call: the deposit becomes 1, and the request
                // stores depositStatus 1 plus whatever non-zero auditResult the caller sent.
                updateDepositRecord(record, 1);
                updateDepositOperateRecord(operateRecord, 1, null, param.getAuditResult(), null);
                return ObjectResponse.success();
            }

            // 线上原路退回
            return monthRefund(record, operateRecord);

        } catch (RuntimeException e) {
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_400.getDesc(), e.getMessage());
        }
    }

    // 检查月卡是否可以退还
    private void checkMonthRecord(MonthDepositRecord record) {
        // Checks run in this order: returned deposit, then card state, then duplicate pending
        // request. The first one that fails supplies the message the caller sees.
        if (record.getDepositStatus() == 1) {
            throw new RuntimeException("押金已退还");
        }

        // 校验月卡
        MonthInfo monthInfo = monthInfoDao.load(record.getMonthId());
        log.info("月卡信息：{}", monthInfo);
        if (monthInfo == null) {
            throw new RuntimeException("未获取到月卡信息");
        }
        // Refund is refused while the card is active (1), pending (2) or frozen (5); any other
        // cardStatus passes.
        if (monthInfo.getCardStatus() == 1) {
            throw new RuntimeException("月卡生效中，暂不支持退费！");
        }
        if (monthInfo.getCardStatus() == 2) {
            throw new RuntimeException("月卡待生效，暂不支持退费！");
        }
        if (monthInfo.getCardStatus() == 5) {
            throw new RuntimeException("月卡冻结，暂不支持退费！");
        }
        // 检查重复提交
        MonthDepositOperateRecord operateRecord = monthDepositOperateRecordDao.selectOne(
                Wrappers.lambdaQuery(MonthDepositOperateRecord.class)
                        .eq(MonthDepositOperateRecord::getDepositId, record.getId())
                        .eq(MonthDepositOperateRecord::getAuditResult, 2)
                        .last("LIMIT 1"));
        // A row with auditResult 2 for this deposit is still pending. LIMIT 1 keeps selectOne from
        // failing when several such rows exist.
        if (operateRecord != null) {
            throw new RuntimeException("已存在待审核押金退返记录");
        }
    }

    // 添加押金退回申请记录
    private void saveDepositOperateRecord(MonthDepositRecord record) {
        // The card operation type and pay channel are copied from the deposit. depositStatus 2 and
        // auditResult 2 form the pending state that checkMonthRecord and monthDepositAuditOperate
        // look for.
        MonthDepositOperateRecord operateRecord = new MonthDepositOperateRecord();
        operateRecord.setDepositId(record.getId());
        operateRecord.setCardOpertype(record.getCardOpertype());
        operateRecord.setDepositStatus(2);
        operateRecord.setAuditResult(2);
        operateRecord.setCreateTime(new Date());
        operateRecord.setPayChannel(record.getPayChannel());
        monthDepositOperateRecordDao.insert(operateRecord);
    }

    /**
     * depositTime is stamped with the current time before the update by id. Callers pass 1 after a
     * completed return and 2 after a failed online refund.
     */
    private void updateDepositRecord(MonthDepositRecord record, Integer depositStatus) {
        record.setDepositStatus(depositStatus);
        record.setDepositTime(new Date());
        monthDepositRecordDao.updateById(record);
    }

    /**
     * Along with updateTime, this sets the status, reason, result and remark on the request and
     * writes it by id. Each audit path passes its own status/result pair: reject 0/0, offline
     * 1/caller's, online refund 1/1 or 0/1.
     */
    private void updateDepositOperateRecord(MonthDepositOperateRecord operateRecord, Integer depositStatus, String auditReason, Integer auditResult, String remark) {
        operateRecord.setDepositStatus(depositStatus);
        operateRecord.setAuditReason(auditReason);
        operateRecord.setAuditResult(auditResult);
        operateRecord.setUpdateTime(new Date());
        operateRecord.setRemark(remark);
        monthDepositOperateRecordDao.updateById(operateRecord);
    }

    // 月卡退款
    private ObjectResponse<?> monthRefund(MonthDepositRecord record, MonthDepositOperateRecord operateRecord) {

        // The park code and original order feed the refund request, which gets a new refund
        // number: "R" followed by CodeTools.GenerateTradeNo().
        BasePark park = parkService.getById(record.getParkId());
        String tradeNo = "R" + CodeTools.GenerateTradeNo();
        MonthOrder order = monthOrderDao.load(record.getOrderId());

        log.info("开始处理单笔退款 | tradeNo:{} | newTradeNo:{} | refundPrice:{}", order.getTradeNo(), tradeNo, record.getDeposit());
        ObjectResponse<RefundResponse> response = callMonthRefundApi(park.getParkCode(), order, tradeNo, record.getDeposit());

        log.info("退款返回信息：{}", response);
        // A failed call or empty data sets the deposit to 2 and closes the request with
        // depositStatus 0 and auditResult 1, keeping the message as remark. With empty data the
        // message is 退款失败.
        if (!ObjectResponse.isSuccess(response) || response.getData() == null) {
            String msg = response.getData() == null ? "退款失败" : response.getMsg();
            updateDepositRecord(record, 2);
            updateDepositOperateRecord(operateRecord, 0, null, 1, msg);
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_400.getDesc(), msg);
        }

        // Refund status 4 is handled the same way as a failed call, keeping the pay-center
        // message.
        if (response.getData().getRefundStatus() == 4) {
            updateDepositRecord(record, 2);
            updateDepositOperateRecord(operateRecord, 0, null, 1, response.getMsg());
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_400.getDesc(), response.getMsg());
        }

        // Status 3 marks both the deposit and the request as returned (1).
        if (response.getData().getRefundStatus() == 3) {
            updateDepositRecord(record, 1);
            updateDepositOperateRecord(operateRecord, 1, null, 1, response.getMsg());
            return ObjectResponse.success();
        }

        // Any other status writes nothing, so the request keeps auditResult 2 and can be audited
        // again.
        return ObjectResponse.failed(CodeConstantsEnum.ERROR_400.getDesc(), "退款失败请联系管理员");
    }

    /**
     * The refund targets the original order's outTradeNo and tradeNo under the new refund number.
     * The deposit BigDecimal is turned into a string, e.g. "50.00", passed through
     * MoneyTool.fromYuanToFen, and the result is sent as the price string.
     */
    private ObjectResponse<RefundResponse> callMonthRefundApi(String parkCode, MonthOrder order, String tradeNo, BigDecimal refundPrice) {
        RefundRequest request = new RefundRequest();
        request.setParkCode(parkCode);
        request.setOutTradeNo(order.getOutTradeNo());
        request.setTradeNo(order.getTradeNo());
        request.setRefundTradeNo(tradeNo);
        request.setPrice(String.valueOf(MoneyTool.fromYuanToFen(String.valueOf(refundPrice))));
        request.setOrderNote("月卡押金退还");

        return payCenterService.refund(request);
    }
}
