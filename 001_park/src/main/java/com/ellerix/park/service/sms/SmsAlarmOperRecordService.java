/*
 * Reads SMS alarm operation records one page at a time, newest first, filtered by park, by module
 * type and by the caller's permitted parks.
 */
package com.ellerix.park.service.sms;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.ellerix.cloudcenter.domain.PageResult;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.sms.SmsAlarmOperRecordDao;
import com.ellerix.park.domain.entity.sms.SmsAlarmOperRecord;
import com.ellerix.park.domain.request.sms.SmsAlarmOperRecordParam;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class SmsAlarmOperRecordService extends BaseServiceImpl<SmsAlarmOperRecordDao, SmsAlarmOperRecord> {

    public PageResult<SmsAlarmOperRecord> page(SmsAlarmOperRecordParam param) {

        Page<SmsAlarmOperRecord> page = new Page<>(param.getPageIndex(), param.getPageSize());

        // A condition is added only when its boolean is true, and added conditions are joined with
        // AND. If permitParkIds holds -1, no park restriction is added, while [3, 7] adds parkId
        // IN (3, 7). moduleType and moduleTypes can both apply at the same time.
        page = lambdaQuery()
                .eq(param.getParkId() != null, SmsAlarmOperRecord::getParkId, param.getParkId())
                .eq(param.getModuleType() != null, SmsAlarmOperRecord::getModuleType, param.getModuleType())
                .in(CollectionUtils.isNotEmpty(param.getModuleTypes()), SmsAlarmOperRecord::getModuleType, param.getModuleTypes())
                .in(!param.getPermitParkIds().contains(-1L), SmsAlarmOperRecord::getParkId, param.getPermitParkIds())
                .orderByDesc(SmsAlarmOperRecord::getOperTime)
                .page(page);

        return PageResult.fromPage(page);
    }

}
