package com.ellerix.park.dao.parkvip;

import com.ellerix.cloudcenter.domain.parkvip.CallSip;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;

import org.apache.ibatis.annotations.Mapper;

/**
 * SIP账号
 */
@Mapper
public interface CallSipMapper extends SuperMapper<CallSip> {

}
