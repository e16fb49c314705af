/*
 * Tests plate matching against a regex rule held in the database. Each rule has two valid enabled
 * patterns, one enabled pattern that does not compile, and one disabled catch-all. Match mode 1
 * returns the first hit in sort order, and match mode 2 needs every usable pattern to match.
 */
package com.ellerix.park.service.regex.impl;

import static org.assertj.core.api.Assertions.assertThat;

import com.ellerix.park.domain.vo.regex.RegexRuleTestMatchVo;
import com.ellerix.park.rpc.VipTestData;
import com.ellerix.park.service.regex.RegexRuleService;
import com.ellerix.third.utils.RedisUtils;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class RegexRuleServiceImplTest {

    @Autowired
    private RegexRuleService regexRuleService;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private RedisUtils redisUtils;

    /**
     * Inserts the rule with the given match mode and fail message, then its four items. Returns
     * the unique rule code.
     */
    private String rule(int matchMode) {
        String code = "R18" + System.nanoTime();
        long ruleId = VipTestData.insert(jdbc, "INSERT INTO ice_regex_rule (rule_code, status, match_mode, fail_message)"
                + " VALUES (?, 1, ?, '车牌不合规')", code, matchMode);
        String item = "INSERT INTO ice_regex_rule_item (rule_id, status, sort_no, pattern, description) VALUES (?, ?, ?, ?, ?)";
        // Items are inserted out of sort order: the general plate pattern has sort 2 and the
        // Shenzhen-prefix pattern has sort 1.
        jdbc.update(item, ruleId, 1, 2, "[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5}", "普通车牌");
        jdbc.update(item, ruleId, 1, 1, "粤B.*", "深圳车牌");
        // This enabled item does not compile. The expected results show matching neither throws
        // nor counts it as a hit.
        jdbc.update(item, ruleId, 1, 3, "([A-Z", "坏正则");
        // This item is disabled. If it were used, ".*" would match "12345", which is expected to
        // fail.
        jdbc.update(item, ruleId, 0, 0, ".*", "停用");
        return code;
    }

    @Test
    void anyMatchGivesTheFirstHitInSortOrder() {
        String code = rule(1);
        // Values are trimmed, and null is reported as "". "粤B12345" matches both patterns but
        // reports the sort-1 description. A failing value reports the rule's fail message.
        assertThat(regexRuleService.testMatch(code, Arrays.asList(" 粤B12345 ", "京A12345", "12345", null)))
                .extracting(RegexRuleTestMatchVo::getValue, RegexRuleTestMatchVo::getFlag, RegexRuleTestMatchVo::getDesc)
                .containsExactly(org.assertj.core.groups.Tuple.tuple("粤B12345", true, "深圳车牌"),
                        org.assertj.core.groups.Tuple.tuple("京A12345", true, "普通车牌"),
                        org.assertj.core.groups.Tuple.tuple("12345", false, "车牌不合规"),
                        org.assertj.core.groups.Tuple.tuple("", false, "车牌不合规"));
        // Enabled items for the code are cached in Redis under this key after matching.
        assertThat(redisUtils.exists("regex:rule:items:enabled:" + code)).isTrue();
        // Four items in all, three of them enabled, including the one whose pattern does not
        // compile.
        assertThat(regexRuleService.listByRuleCode(code)).hasSize(4);
        assertThat(regexRuleService.listEnabledByRuleCode(code)).hasSize(3);
    }

    @Test
    void allMatchNeedsEveryPattern() {
        String code = rule(2);
        // Under all-match, descriptions of the matched patterns are joined in sort order with a
        // full-width semicolon. "京A12345" fails the 粤B pattern, and an unknown rule code never
        // matches.
        assertThat(regexRuleService.testMatchOne(code, "粤B12345").getDesc()).isEqualTo("深圳车牌；普通车牌");
        assertThat(regexRuleService.testMatchOne(code, "京A12345").getFlag()).isFalse();
        assertThat(regexRuleService.testMatchOne("NO" + code, "粤B12345").getFlag()).isFalse();
    }
}
