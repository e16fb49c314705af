/*
 * Spring bean for SmsAlarmRulePncCenter rules with no logic of its own. Its saves join the phone
 * set through SmsAlarmRuleBaseOfflineService.
 */
package com.ellerix.park.service.sms;

import com.ellerix.park.dao.sms.SmsAlarmRulePncCenterDao;
import com.ellerix.park.domain.entity.sms.SmsAlarmRulePncCenter;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class SmsAlarmRulePncCenterService extends SmsAlarmRuleBaseOfflineService<SmsAlarmRulePncCenterDao, SmsAlarmRulePncCenter> {

}
