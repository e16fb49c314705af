package com.ellerix.park.dao.sms;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.sms.SmsAlarmProduct;

import org.apache.ibatis.annotations.Mapper;

/**
 * 短信提醒套餐 Mapper 接口
 */
@Mapper
public interface SmsAlarmProductDao extends SuperMapper<SmsAlarmProduct> {

}
