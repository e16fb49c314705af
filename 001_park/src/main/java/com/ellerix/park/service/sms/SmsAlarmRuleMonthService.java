/*
 * Handles SmsAlarmRuleMonth rules. Rule saving is inherited from SmsAlarmRuleBaseService, and
 * enabled rules are read through the DAO's own query.
 */
package com.ellerix.park.service.sms;

import com.ellerix.park.dao.sms.SmsAlarmRuleMonthDao;
import com.ellerix.park.domain.entity.sms.SmsAlarmRuleMonth;

import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class SmsAlarmRuleMonthService extends SmsAlarmRuleBaseService<SmsAlarmRuleMonthDao, SmsAlarmRuleMonth> {

    public List<SmsAlarmRuleMonth> getEnabledRules() {
        return baseMapper.getEnabledRules();
    }

}
