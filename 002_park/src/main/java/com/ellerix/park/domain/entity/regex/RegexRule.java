/*
 * Maps ice_regex_rule rows: a rule code, an enabled flag, a match mode and a failure message.
 * RegexRuleItem rows carry a ruleId of the same Long type as this key.
 */
package com.ellerix.park.domain.entity.regex;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 正则规则
 */
@Data
@TableName("ice_regex_rule")
public class RegexRule implements Serializable {

    /**
     * Generated by the database on insert.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 规则编码
     */
    private String ruleCode;

    /**
     * 状态 1启用
     */
    private Integer status;

    /**
     * 匹配模式 1任一匹配 2全部匹配
     */
    private Integer matchMode;

    /**
     * 未命中提示
     */
    private String failMessage;
}
