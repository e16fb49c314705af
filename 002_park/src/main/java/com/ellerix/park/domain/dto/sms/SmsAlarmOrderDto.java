/*
 * Extends the SMS alarm order with its park's name and data-collection flag; setters chain, and
 * toString includes the parent's fields.
 */
package com.ellerix.park.domain.dto.sms;

import com.ellerix.park.domain.entity.sms.SmsAlarmOrder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * 短信告警订单
 */
@Getter
@Setter
@Accessors(chain = true)
@ToString(callSuper = true)
public class SmsAlarmOrderDto extends SmsAlarmOrder {
    protected String parkName;
    protected Integer parkDataCollection;
}
