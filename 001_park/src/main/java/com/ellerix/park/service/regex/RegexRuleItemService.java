package com.ellerix.park.service.regex;

import com.ellerix.db.mybatis.base.service.IBaseService;
import com.ellerix.park.domain.entity.regex.RegexRuleItem;

/**
 * <p>
 * 正则规则明细业务接口
 * </p>
 */
public interface RegexRuleItemService extends IBaseService<RegexRuleItem> {
}
