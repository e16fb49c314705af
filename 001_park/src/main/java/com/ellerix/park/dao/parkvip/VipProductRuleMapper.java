/*
 * MyBatis mapper for VipProductRule rows, offering only the operations inherited from SuperMapper.
 */
package com.ellerix.park.dao.parkvip;

import com.ellerix.cloudcenter.domain.parkvip.VipProductRule;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface VipProductRuleMapper extends SuperMapper<VipProductRule> {

}
