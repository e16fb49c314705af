package com.ellerix.park.dao.sms;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.sms.SmsAlarmRuleVip;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * 短信提醒规则-VIP到期 Mapper 接口
 */
@Mapper
public interface SmsAlarmRuleVipDao extends SuperMapper<SmsAlarmRuleVip> {

    /**
     * Rules of the parks whose SMS alarm config has vip_enable_flag on.
     */
    List<SmsAlarmRuleVip> getEnabledRules();
}
