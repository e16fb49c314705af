package com.ellerix.park.dao.parkvip;

import com.ellerix.cloudcenter.domain.parkvip.CallPhoneNum;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;

import org.apache.ibatis.annotations.Mapper;

/**
 * 对讲表
 */
@Mapper
public interface CallPhoneNumMapper extends SuperMapper<CallPhoneNum> {

}
