package com.ellerix.park.service.regex;

import com.ellerix.db.mybatis.base.service.IBaseService;
import com.ellerix.park.domain.entity.regex.RegexRule;
import com.ellerix.park.domain.entity.regex.RegexRuleItem;
import com.ellerix.park.domain.vo.regex.RegexRuleTestMatchVo;

import java.util.List;

/**
 * <p>
 * 正则规则业务接口
 * </p>
 */
public interface RegexRuleService extends IBaseService<RegexRule> {

    /**
     * 按规则编码查询明细列表（本接口不走缓存）
     *
     * @param ruleCode 规则编码
     * @return 明细列表，规则不存在返回空列表
     */
    List<RegexRuleItem> listByRuleCode(String ruleCode);

    /**
     * 按规则编码查询已启用的明细列表。本方法走 Redis 缓存。
     *
     * @param ruleCode 规则编码
     * @return 已启用的明细列表
     */
    List<RegexRuleItem> listEnabledByRuleCode(String ruleCode);

    /**
     * 按规则 + 待测车牌列表试跑（仅基于已启用 item）
     *
     * @param ruleCode 规则编码
     * @param values   待测值列表
     * @return 与 values 一一对应的命中结果
     */
    List<RegexRuleTestMatchVo> testMatch(String ruleCode, List<String> values);

    /**
     * 按规则 + 单个值试跑
     *
     * @param ruleCode 规则编码
     * @param value    待测值
     * @return 命中结果
     */
    RegexRuleTestMatchVo testMatchOne(String ruleCode, String value);
}
