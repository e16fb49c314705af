package com.ellerix.park.dao.sms;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.sms.SmsAlarmRuleMonth;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * 短信提醒规则-月卡到期 Mapper 接口
 */
@Mapper
public interface SmsAlarmRuleMonthDao extends SuperMapper<SmsAlarmRuleMonth> {

    /**
     * Rules of the parks whose SMS alarm config has month_enable_flag on.
     */
    List<SmsAlarmRuleMonth> getEnabledRules();
}
