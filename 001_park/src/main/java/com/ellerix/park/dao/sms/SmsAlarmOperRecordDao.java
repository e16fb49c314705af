package com.ellerix.park.dao.sms;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.sms.SmsAlarmOperRecord;

import org.apache.ibatis.annotations.Mapper;

/**
 * 短信提醒操作记录 Mapper 接口
 */
@Mapper
public interface SmsAlarmOperRecordDao extends SuperMapper<SmsAlarmOperRecord> {

}
