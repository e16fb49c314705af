package com.ellerix.park.dao.regex;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.regex.RegexRule;

import org.apache.ibatis.annotations.Mapper;

/**
 * 正则规则 Mapper 接口
 */
@Mapper
public interface RegexRuleMapper extends SuperMapper<RegexRule> {

}
