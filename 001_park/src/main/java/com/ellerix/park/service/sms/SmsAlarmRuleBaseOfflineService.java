/*
 * Adds recipient-phone handling to rule saving for rule types whose entities extend
 * SmsAlarmRuleBaseOffline.
 */
package com.ellerix.park.service.sms;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.sms.SmsAlarmRuleBaseOffline;

import org.springframework.transaction.annotation.Transactional;

public class SmsAlarmRuleBaseOfflineService<M extends SuperMapper<T>, T extends SmsAlarmRuleBaseOffline> extends SmsAlarmRuleBaseService<M, T> {

    @Transactional
    @Override
    public boolean saveOrUpdateByParkId(T param) {

        // Flattens recvPhoneSet into the recvPhones string before the parent save. For example,
        // {a, b} becomes "a,b" in the set's iteration order.
        param.setRecvPhones(String.join(",", param.getRecvPhoneSet()));

        return super.saveOrUpdateByParkId(param);
    }

}
