/*
 * Declares the month card administration contract in two groups. Batch renewal covers selecting
 * cards, counting their statuses, listing a park's products, finding repeated records, creating a
 * renewal task, pricing and previewing it, cancelling part of it, clearing and listing its
 * conflicts by task id, and submitting it. Refund covers reading a card's refund data, calculating
 * the amount and carrying out the refund. Results come back as DTOs or Page objects. The
 * state-changing calls submit, monthRefund and renewMonth take the operator account and an int
 * source alongside their payload.
 */
package com.ellerix.park.service.monthcar;

import com.ellerix.common.domain.Page;
import com.ellerix.fee.domain.batchrenew.dto.CalculateMonthRefundAmountDto;
import com.ellerix.fee.domain.batchrenew.dto.CalculateMonthRenewPriceDto;
import com.ellerix.fee.domain.batchrenew.dto.CheckedMonthIdDto;
import com.ellerix.fee.domain.batchrenew.dto.ConflictMonthRecordDto;
import com.ellerix.fee.domain.batchrenew.dto.CountCardStatusDto;
import com.ellerix.fee.domain.batchrenew.dto.CreateMonthRenewTaskDto;
import com.ellerix.fee.domain.batchrenew.dto.MonthRenewDetailDto;
import com.ellerix.fee.domain.batchrenew.dto.MonthRepeatGroupDto;
import com.ellerix.fee.domain.batchrenew.dto.PreviewMonthRenewTotalDto;
import com.ellerix.fee.domain.batchrenew.dto.ProductListDto;
import com.ellerix.fee.domain.batchrenew.dto.RefundCardInfoDto;
import com.ellerix.fee.domain.batchrenew.vo.CalculateMonthRefundAmountVo;
import com.ellerix.fee.domain.batchrenew.vo.CalculateMonthRenewPriceVo;
import com.ellerix.fee.domain.batchrenew.vo.CancelRenewMonthVo;
import com.ellerix.fee.domain.batchrenew.vo.CheckedMonthIdVo;
import com.ellerix.fee.domain.batchrenew.vo.CountCardStatusVo;
import com.ellerix.fee.domain.batchrenew.vo.CreateMonthRenewTaskVo;
import com.ellerix.fee.domain.batchrenew.vo.MonthRefundVo;
import com.ellerix.fee.domain.batchrenew.vo.MonthRepeatRecordVo;
import com.ellerix.fee.domain.batchrenew.vo.PreviewMonthRenewVo;
import com.ellerix.fee.domain.batchrenew.vo.SubmitMonthRenewVo;

import java.util.Date;
import java.util.List;

/**
 * 月卡管理：批量续费、退款
 */
public interface MonthManageService {

    /**
     * userParkIds is passed separately from the request object, so the park scope is supplied by
     * the caller.
     */
    CheckedMonthIdDto checkedMonthIdList(CheckedMonthIdVo checkedMonthIdVo, List<Long> userParkIds);

    CountCardStatusDto countCardStatus(CountCardStatusVo countCardStatusVo);

    List<ProductListDto> productList(Long parkId);

    Page<MonthRepeatGroupDto> repeatList(MonthRepeatRecordVo monthRepeatRecordVo);

    CreateMonthRenewTaskDto createTask(CreateMonthRenewTaskVo createMonthRenewTaskVo);

    CalculateMonthRenewPriceDto calculatePrice(CalculateMonthRenewPriceVo calculateMonthRenewPriceVo);

    PreviewMonthRenewTotalDto preview(PreviewMonthRenewVo previewMonthRenewVo);

    boolean cancelPart(CancelRenewMonthVo cancelRenewMonthVo);

    /**
     * removeConflict and conflictList both take the renewal task's string id, not a request
     * object.
     */
    void removeConflict(String taskId);

    boolean submit(SubmitMonthRenewVo submitMonthRenewVo, String operaAccount, int source);

    Page<ConflictMonthRecordDto> conflictList(String taskId, Integer pageNo, Integer pageSize);

    RefundCardInfoDto refundCardInfo(Long parkId, Long cardId);

    CalculateMonthRefundAmountDto calculateRefundAmount(CalculateMonthRefundAmountVo calculateMonthRefundAmountVo);

    void monthRefund(MonthRefundVo monthRefundVo, String operaAccount, int source);

    /**
     * Unlike submit, renewMonth takes the operation time from the caller as a Date.
     */
    boolean renewMonth(MonthRenewDetailDto monthRenewDetailDto, String operaAccount, Date operaTime, int source);
}
