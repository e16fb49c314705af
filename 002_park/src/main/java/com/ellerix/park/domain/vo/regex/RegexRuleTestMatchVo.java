package com.ellerix.park.domain.vo.regex;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 正则规则试跑结果
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RegexRuleTestMatchVo implements Serializable {

    /**
     * 去掉首尾空白后的待测值
     */
    private String value;

    /**
     * 是否命中
     */
    private Boolean flag;

    /**
     * 命中描述，未命中时为规则的失败提示
     */
    private String desc;
}
