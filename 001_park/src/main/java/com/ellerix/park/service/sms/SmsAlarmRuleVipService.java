/*
 * Handles SmsAlarmRuleVip rules. Rule saving is inherited from SmsAlarmRuleBaseService, and
 * enabled rules are read through the DAO's getEnabledRules query.
 */
package com.ellerix.park.service.sms;

import com.ellerix.park.dao.sms.SmsAlarmRuleVipDao;
import com.ellerix.park.domain.entity.sms.SmsAlarmRuleVip;

import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class SmsAlarmRuleVipService extends SmsAlarmRuleBaseService<SmsAlarmRuleVipDao, SmsAlarmRuleVip> {

    public List<SmsAlarmRuleVip> getEnabledRules() {
        return baseMapper.getEnabledRules();
    }

}
