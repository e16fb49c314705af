/*
 * Page of SMS alarm orders that also carries summary totals alongside the rows.
 */
package com.ellerix.park.domain.dto.sms;

import com.ellerix.common.domain.Page;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class SmsAlarmOrderPage extends Page<SmsAlarmOrderDto>{
    /**
     * Totals start at zero, not null, until set.
     */
    protected Integer totalSmsCount = 0;
    protected Double totalAmount = 0.0d;
}
