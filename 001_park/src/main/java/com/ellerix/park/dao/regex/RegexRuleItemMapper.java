package com.ellerix.park.dao.regex;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.regex.RegexRuleItem;

import org.apache.ibatis.annotations.Mapper;

/**
 * 正则规则明细 Mapper 接口
 */
@Mapper
public interface RegexRuleItemMapper extends SuperMapper<RegexRuleItem> {

}
