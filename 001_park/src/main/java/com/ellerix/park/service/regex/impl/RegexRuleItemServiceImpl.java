package com.ellerix.park.service.regex.impl;

import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.regex.RegexRuleItemMapper;
import com.ellerix.park.domain.entity.regex.RegexRuleItem;
import com.ellerix.park.service.regex.RegexRuleItemService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 正则规则明细业务实现层
 * </p>
 */
@Service
public class RegexRuleItemServiceImpl extends BaseServiceImpl<RegexRuleItemMapper, RegexRuleItem> implements RegexRuleItemService {

}
