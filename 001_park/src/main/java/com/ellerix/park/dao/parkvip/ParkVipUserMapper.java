package com.ellerix.park.dao.parkvip;

import com.ellerix.cloudcenter.domain.parkvip.ParkVipUser;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;

import org.apache.ibatis.annotations.Mapper;

/**
 * 特权用户关系表
 */
@Mapper
public interface ParkVipUserMapper extends SuperMapper<ParkVipUser> {

}
