package com.ellerix.park.dao.sms;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.sms.SmsAlarmRulePncCenter;

import org.apache.ibatis.annotations.Mapper;

/**
 * 短信提醒规则-无牌车中心 Mapper 接口
 */
@Mapper
public interface SmsAlarmRulePncCenterDao extends SuperMapper<SmsAlarmRulePncCenter> {

}
