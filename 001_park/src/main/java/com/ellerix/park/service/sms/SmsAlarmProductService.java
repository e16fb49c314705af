/*
 * Lists the SMS alarm products whose enable flag is set.
 */
package com.ellerix.park.service.sms;

import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.sms.SmsAlarmProductDao;
import com.ellerix.park.domain.constant.sms.SmsAlarmProductConsts;
import com.ellerix.park.domain.entity.sms.SmsAlarmProduct;

import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class SmsAlarmProductService extends BaseServiceImpl<SmsAlarmProductDao, SmsAlarmProduct> {

    public List<SmsAlarmProduct> getAllEnabled() {
        // Results are ordered by smsCount, smallest first. The last call appends a raw "limit 100"
        // to the SQL, so any enabled products beyond 100 are cut off.
        return lambdaQuery()
                .eq(SmsAlarmProduct::getEnableFlag, SmsAlarmProductConsts.ENABLE_FLAG_YES)
                .orderByAsc(SmsAlarmProduct::getSmsCount)
                .last("limit 100")
                .list();
    }

}
