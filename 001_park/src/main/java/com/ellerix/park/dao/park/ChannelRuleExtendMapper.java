package com.ellerix.park.dao.park;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.park.ChannelRuleExtend;

import org.apache.ibatis.annotations.Mapper;

/**
 * 包时段
 */
@Mapper
public interface ChannelRuleExtendMapper extends SuperMapper<ChannelRuleExtend> {
}
