/*
 * Maps ice_regex_rule_item rows, one pattern per row with its status, order and description. Flags
 * combine Pattern constants by bitwise OR, for example CASE_INSENSITIVE 2 | MULTILINE 8 = 10;
 * Pattern.compile takes an int, so a null value must be mapped to a number first.
 */
package com.ellerix.park.domain.entity.regex;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 正则规则明细
 */
@Data
@TableName("ice_regex_rule_item")
public class RegexRuleItem implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * The same Long type as RegexRule's generated key.
     */
    private Long ruleId;

    /**
     * 状态 1启用
     */
    private Integer status;

    /**
     * Boxed Integer, so it may be null when items are sorted.
     */
    private Integer sortNo;

    /**
     * 正则表达式
     */
    private String pattern;

    /**
     * java.util.regex.Pattern 的 flags
     */
    private Integer flags;

    /**
     * 命中描述
     */
    private String description;
}
