package com.ellerix.park.domain.dto.month;

import com.ellerix.park.domain.entity.month.MonthDepositOperateRecord;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 月卡押金退还记录的分页行
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MonthDepositOperateRecordDTO extends MonthDepositOperateRecord {
}
