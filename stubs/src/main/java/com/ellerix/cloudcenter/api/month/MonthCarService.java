package com.ellerix.cloudcenter.api.month;

import com.ellerix.cloudcenter.domain.pay.MonthOpenCardDto;
import com.ellerix.cloudcenter.domain.request.MonthPayRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.fee.domain.entity.monthcar.MonthInfo;
import java.util.List;

/**
 * Stand-in for the remote interface of month cards (payment completion, card opening, lookups).
 */
public interface MonthCarService {
    ObjectResponse<Void> finishMonthPay(MonthPayRequest monthPayRequest);

    ObjectResponse<Object> openCard(MonthOpenCardDto monthOpenCardDto, Boolean fromAdmin);

    MonthInfo selectMonthInfotById(Integer id);

    ObjectResponse<List<Long>> getRecordIdListByIds(List<Long> ids);
}
