/*
 * SMS alarm template extended with its park's name, data-collection flag and the last rule change
 * time and user.
 */
package com.ellerix.park.domain.dto.sms;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.ellerix.park.domain.entity.sms.SmsAlarmTemplate;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.time.LocalDateTime;

@Getter
@Setter
@ToString(callSuper = true)
public class SmsAlarmTemplateDto extends SmsAlarmTemplate {
    /** 停车场名称 */
    protected String parkName;
    /** 是否数据收集 */
    protected Integer parkDataCollection;
    /**
     * Written to and read from JSON as text in the yyyy-MM-dd HH:mm:ss form.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    protected LocalDateTime ruleUpdateTime;
    protected String ruleUpdateUser;
}
