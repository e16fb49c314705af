package com.ellerix.park.dao.parkvip;

import com.ellerix.cloudcenter.domain.parkvip.Vip;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;

import org.apache.ibatis.annotations.Mapper;

/**
 * 特权自定义表
 */
@Mapper
public interface VipMapper extends SuperMapper<Vip> {

}
