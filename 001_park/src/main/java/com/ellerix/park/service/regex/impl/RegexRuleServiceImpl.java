/*
 * Looks up regex rules by code and runs their enabled patterns against values, returning one hit
 * result per value. Enabled item lists are read through a Redis cache keyed by rule code. On a
 * miss it falls back to two MyBatis-Plus queries: first the rule row, then its items ordered by
 * sort number and id. testMatch compiles the items once per call, reads the rule's match mode and
 * fail message, then hands each value to matchOne; testMatchOne sends a single value through the
 * same path. Items whose pattern is blank or fails to compile are dropped rather than failing the
 * whole run.
 */
package com.ellerix.park.service.regex.impl;

import com.alibaba.fastjson.TypeReference;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.regex.RegexRuleMapper;
import com.ellerix.park.domain.entity.regex.RegexRule;
import com.ellerix.park.domain.entity.regex.RegexRuleItem;
import com.ellerix.park.domain.vo.regex.RegexRuleTestMatchVo;
import com.ellerix.park.service.regex.RegexRuleItemService;
import com.ellerix.park.service.regex.RegexRuleService;
import com.ellerix.third.utils.RedisUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 正则规则业务实现层
 * </p>
 */
@Service
public class RegexRuleServiceImpl extends BaseServiceImpl<RegexRuleMapper, RegexRule> implements RegexRuleService {

    private static final Logger log = LoggerFactory.getLogger(RegexRuleServiceImpl.class);

    /**
     * 状态启用
     */
    private static final int STATUS_ENABLED = 1;

    /**
     * match_mode = 任一匹配
     */
    private static final int MATCH_MODE_ANY = 1;

    /**
     * match_mode = 全部匹配
     */
    private static final int MATCH_MODE_ALL = 2;

    /**
     * 缓存前缀（已启用 item 列表）
     */
    private static final String CACHE_KEY_ITEMS_ENABLED = "regex:rule:items:enabled:";

    /**
     * 缓存失效时间（秒）
     */
    private static final long CACHE_TTL_SECONDS = 600L;

    @Resource
    private RegexRuleItemService regexRuleItemService;

    @Resource
    private RedisUtils redisUtils;

    @Override
    public List<RegexRuleItem> listByRuleCode(String ruleCode) {
        // A blank code returns before any query, so null, empty and whitespace-only codes all
        // yield an immutable empty list.
        if (StringUtils.isBlank(ruleCode)) {
            return Collections.emptyList();
        }
        // Unlike the enabled path, neither rule nor item status is filtered here and no cache is
        // touched, so disabled rules and items are returned too.
        RegexRule rule = findByRuleCode(ruleCode, false);
        if (rule == null) {
            return Collections.emptyList();
        }
        return listItemsByRuleId(rule.getId(), false);
    }

    @Override
    public List<RegexRuleItem> listEnabledByRuleCode(String ruleCode) {
        if (StringUtils.isBlank(ruleCode)) {
            return Collections.emptyList();
        }
        // The key is the prefix plus the raw code, e.g. code P1 gives regex:rule:items:enabled:P1,
        // so codes differing only in surrounding whitespace get separate entries.
        String cacheKey = CACHE_KEY_ITEMS_ENABLED + ruleCode;
        List<RegexRuleItem> cached = redisUtils.get(cacheKey, new TypeReference<List<RegexRuleItem>>() {
        });
        // A null from the cache is treated as a miss; any non-null list, including an empty one,
        // is returned as is.
        if (cached != null) {
            return cached;
        }
        // Both the rule and its items must have status 1 here; a missing or disabled rule yields
        // an empty list.
        RegexRule rule = findByRuleCode(ruleCode, true);
        List<RegexRuleItem> items = rule == null ? Collections.emptyList() : listItemsByRuleId(rule.getId(), true);
        // The result is cached even when empty, with the 600-second TTL.
        redisUtils.set(cacheKey, items, CACHE_TTL_SECONDS);
        return items;
    }

    @Override
    public List<RegexRuleTestMatchVo> testMatch(String ruleCode, List<String> values) {
        // Null or empty input returns an empty list without touching the cache or the database.
        if (values == null || values.isEmpty()) {
            return Collections.emptyList();
        }
        // Items may come from the cache, but the rule row below is always read from the database,
        // so each call runs at least one query even on a cache hit.
        List<RegexRuleItem> items = listEnabledByRuleCode(ruleCode);
        List<CompiledItem> compiled = compileItems(items);
        RegexRule rule = findByRuleCode(ruleCode, true);
        // A missing rule or a null match mode falls back to any-match; in matchOne, any value
        // other than 2 also behaves as any-match.
        int matchMode = rule == null || rule.getMatchMode() == null
                ? MATCH_MODE_ANY : rule.getMatchMode();
        String failMessage = rule == null ? null : rule.getFailMessage();

        // Results keep the input order and size, one per value, null values included.
        List<RegexRuleTestMatchVo> results = new ArrayList<>(values.size());
        for (String value : values) {
            results.add(matchOne(value, compiled, matchMode, failMessage));
        }
        return results;
    }

    @Override
    public RegexRuleTestMatchVo testMatchOne(String ruleCode, String value) {
        // The single value goes through testMatch, so caching, compilation and mode handling stay
        // identical for one value and for many.
        List<RegexRuleTestMatchVo> results = testMatch(ruleCode, Collections.singletonList(value));
        if (results.isEmpty()) {
            return RegexRuleTestMatchVo.builder()
                    .value(value == null ? "" : StringUtils.trim(value))
                    .flag(false)
                    .desc("")
                    .build();
        }
        return results.get(0);
    }

    /**
     * With enabledOnly the status must also equal 1. LIMIT 1 together with getOne(..., false)
     * returns the first row or null instead of throwing when several rows share the code.
     */
    private RegexRule findByRuleCode(String ruleCode, boolean enabledOnly) {
        if (StringUtils.isBlank(ruleCode)) {
            return null;
        }
        LambdaQueryWrapper<RegexRule> wrapper = new LambdaQueryWrapper<RegexRule>()
                .eq(RegexRule::getRuleCode, ruleCode);
        if (enabledOnly) {
            wrapper.eq(RegexRule::getStatus, STATUS_ENABLED);
        }
        return getOne(wrapper.last("LIMIT 1"), false);
    }

    private List<RegexRuleItem> listItemsByRuleId(Long ruleId, boolean enabledOnly) {
        if (ruleId == null) {
            return Collections.emptyList();
        }
        LambdaQueryWrapper<RegexRuleItem> wrapper = new LambdaQueryWrapper<RegexRuleItem>()
                .eq(RegexRuleItem::getRuleId, ruleId);
        if (enabledOnly) {
            wrapper.eq(RegexRuleItem::getStatus, STATUS_ENABLED);
        }
        // Ordering by sortNo, then id, decides which item wins in any-match mode and the order of
        // the joined descriptions in all-match mode.
        return regexRuleItemService.list(wrapper
                .orderByAsc(RegexRuleItem::getSortNo)
                .orderByAsc(RegexRuleItem::getId));
    }

    private RegexRuleTestMatchVo matchOne(String plate, List<CompiledItem> compiled, int matchMode, String failMessage) {
        // Values are trimmed before matching and the trimmed form is echoed back, e.g. " ABC " is
        // tested and returned as "ABC"; null becomes "".
        String value = plate == null ? "" : StringUtils.trim(plate);
        // Having no usable patterns or a blank value counts as a miss carrying the rule's fail
        // message, or "" when it has none.
        if (compiled.isEmpty() || StringUtils.isBlank(value)) {
            return RegexRuleTestMatchVo.builder()
                    .value(value)
                    .flag(false)
                    .desc(StringUtils.defaultString(failMessage))
                    .build();
        }

        // All-match: every pattern must match the whole value (matches(), not find()), and the
        // first failing item ends the loop with the fail message.
        if (matchMode == MATCH_MODE_ALL) {
            List<String> hitDescs = new ArrayList<>(compiled.size());
            for (CompiledItem item : compiled) {
                if (!item.pattern.matcher(value).matches()) {
                    return RegexRuleTestMatchVo.builder()
                            .value(value)
                            .flag(false)
                            .desc(StringUtils.defaultString(failMessage))
                            .build();
                }
                if (StringUtils.isNotBlank(item.description)) {
                    hitDescs.add(item.description);
                }
            }
            // Non-blank descriptions are joined with a full-width semicolon, e.g. "A", blank and
            // "B" give "A；B"; all blank gives "".
            return RegexRuleTestMatchVo.builder()
                    .value(value)
                    .flag(true)
                    .desc(hitDescs.isEmpty() ? "" : String.join("；", hitDescs))
                    .build();
        }

        // Any-match: the first item in sort order whose pattern matches the whole value wins, and
        // its description, or "", becomes desc; later items are not tried.
        for (CompiledItem item : compiled) {
            if (item.pattern.matcher(value).matches()) {
                return RegexRuleTestMatchVo.builder()
                        .value(value)
                        .flag(true)
                        .desc(StringUtils.defaultString(item.description))
                        .build();
            }
        }
        return RegexRuleTestMatchVo.builder()
                .value(value)
                .flag(false)
                .desc(StringUtils.defaultString(failMessage))
                .build();
    }

    private List<CompiledItem> compileItems(List<RegexRuleItem> items) {
        if (items == null || items.isEmpty()) {
            return Collections.emptyList();
        }
        List<CompiledItem> compiled = new ArrayList<>(items.size());
        for (RegexRuleItem item : items) {
            if (item == null || StringUtils.isBlank(item.getPattern())) {
                continue;
            }
            // Null flags means no flags; otherwise the stored integer is passed straight to
            // Pattern.compile as the java.util.regex flag bitmask.
            int flags = item.getFlags() == null ? 0 : item.getFlags();
            try {
                compiled.add(new CompiledItem(Pattern.compile(item.getPattern(), flags), item.getDescription()));
            } catch (PatternSyntaxException e) {
                log.error("[正则规则-试跑] pattern 编译失败, itemId={}, pattern={}", item.getId(), item.getPattern(), e);
            }
        }
        return compiled;
    }

    /**
     * 编译后的正则及其描述
     */
    private static final class CompiledItem {

        /**
         * Compiled once per testMatch call and reused for every value in that call.
         */
        private final Pattern pattern;

        private final String description;

        private CompiledItem(Pattern pattern, String description) {
            this.pattern = pattern;
            this.description = description;
        }
    }
}
