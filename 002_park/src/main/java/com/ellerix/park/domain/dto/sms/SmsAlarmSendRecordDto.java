package com.ellerix.park.domain.dto.sms;

import com.ellerix.park.domain.entity.sms.SmsAlarmSendRecord;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * 短信告警发送记录
 */
@Getter
@Setter
@Accessors(chain = true)
@ToString(callSuper = true)
public class SmsAlarmSendRecordDto extends SmsAlarmSendRecord {
    /** 停车场名称 */
    protected String parkName;
    /** 是否数据收集 */
    protected Integer parkDataCollection;
    /** 通道编码 */
    protected String channelCode;
    /** 通道名称 */
    protected String channelName;
}
